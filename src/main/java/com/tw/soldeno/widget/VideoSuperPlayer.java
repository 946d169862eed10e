/*
 * A static current names the view the shared player serves, and each view keeps the player it was
 * given, a start position and an autoPlay flag. loadAndPlay makes this view current, remembers the
 * one before it, points the player's listeners and display here through attach, and prepares the
 * url. onPrepared seeks, starts if asked, and begins a self-repeating progress update posted on
 * this view. Controller actions touch the player only while isServing, meaning this view is
 * current and the video is prepared.
 */
package com.tw.soldeno.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tw.soldeno.R;
import com.tw.soldeno.util.Logger;

import java.io.IOException;

/**
 * A video surface with a VideoMediaController over its bottom edge. loadAndPlay hands it the
 * shared MediaPlayer: from then on the video shows on this surface, the controller follows it and
 * acts on it, until another VideoSuperPlayer loads. When that one leaves its window (the full
 * screen closing), this one takes the player back where it is.
 */
public class VideoSuperPlayer extends FrameLayout {

    public interface VideoPlayCallback {
        void onCloseVideo();

        void onPlayFinish();

        void onSwitchPageType();
    }

    private static final String TAG = VideoSuperPlayer.class.getSimpleName();

    /** How often the controller's progress is refreshed while playing, in milliseconds. */
    private static final int PROGRESS_INTERVAL = 500;

    /** The VideoSuperPlayer the shared MediaPlayer serves now. */
    private static VideoSuperPlayer current;

    /** The one it served before this one loaded, given it back when this one leaves its window. */
    private VideoSuperPlayer previous;

    private SurfaceView surfaceView;
    /**
     * Tracks the surface's life, so the display is set by attach or by surfaceCreated, whichever
     * of the two comes second.
     */
    private boolean surfaceReady;
    private VideoMediaController controller;
    private VideoPlayCallback callback;

    /**
     * The player handed in by loadAndPlay. It stays null until then, and the surface callbacks use
     * it only once this view is current.
     */
    private MediaPlayer mediaPlayer;
    /** Where playback starts once prepared; also the position told until then. */
    private int startPosition;
    /**
     * Decides whether onPrepared starts playback or only seeks and stays paused.
     */
    private boolean autoPlay;

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // This flag is static and shared, so it describes whatever video the player last
            // prepared, not just this view's.
            VideoPlayer.prepared = true;
            // Seeks before starting, so playback begins at startPosition; a position of 42000
            // starts 42 s in.
            mp.seekTo(startPosition);
            if (autoPlay) {
                mp.start();
                VideoPlayer.setPlaying(true);
            }
            showState();
            // Removing before posting keeps a single update loop; posting twice would leave two
            // loops, each rescheduling itself.
            removeCallbacks(progressUpdater);
            post(progressUpdater);
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            VideoPlayer.setPlaying(false);
            showState();
            // callback must be set before the video can finish, as it is called without a check.
            callback.onPlayFinish();
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            showState();
            // With the 500 ms interval, the time text changes twice a second. The loop stops
            // itself once another view is current or prepared is cleared by loadAndPlay or
            // release, and onDetachedFromWindow removes it as well.
            if (current == VideoSuperPlayer.this && VideoPlayer.prepared) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_super_player, this);
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        controller = (VideoMediaController) findViewById(R.id.video_controller);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                // A surface created before this view serves the player only sets surfaceReady, and
                // attach uses that later.
                if (current == VideoSuperPlayer.this) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (current == VideoSuperPlayer.this) {
                    // The display is unhooked only while this view is current, so the player never
                    // keeps drawing to a destroyed surface.
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        controller.setControlListener(new VideoMediaController.ControlListener() {
            @Override
            public void onPlayTurn() {
                // Taps before the video is prepared, or on a view that is no longer current, are
                // ignored.
                if (!isServing()) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    VideoPlayer.setPlaying(false);
                } else {
                    mediaPlayer.start();
                    VideoPlayer.setPlaying(true);
                    // Remove-then-post keeps exactly one update loop and shows the progress at
                    // once.
                    removeCallbacks(progressUpdater);
                    post(progressUpdater);
                }
                showState();
            }

            @Override
            public void onPageTurn() {
                // Forwarded even when this view isn't serving; whether and how to switch is the
                // owner's call.
                callback.onSwitchPageType();
            }

            @Override
            public void onSeekTo(int position) {
                if (isServing()) {
                    mediaPlayer.seekTo(position);
                }
            }

            @Override
            public void onClose() {
                if (isServing() && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The flag is cleared and the owner told even when this view isn't serving, so
                // close always works. The player is only paused, never released here.
                VideoPlayer.setPlaying(false);
                callback.onCloseVideo();
            }
        });
    }

    /**
     * Plays url on player from position (in milliseconds) on this view's surface. With autoPlay
     * false it stops at position, paused.
     */
    public void loadAndPlay(MediaPlayer player, String url, int position, boolean autoPlay) {
        // Reloading on the view that is already current keeps its earlier previous.
        if (current != this) {
            previous = current;
            current = this;
        }
        mediaPlayer = player;
        startPosition = position;
        this.autoPlay = autoPlay;
        // Cleared before reset and prepare, so no control or update touches the player while it
        // changes state; onPrepared sets it again.
        VideoPlayer.prepared = false;
        // The listeners are in place before prepareAsync, so its onPrepared reaches this view.
        attach();
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            Logger.e(TAG, "loadAndPlay: " + url, e);
        }
    }

    public void setPageType(VideoMediaController.PageType pageType) {
        controller.setPageType(pageType);
    }

    public void setVideoPlayCallback(VideoPlayCallback callback) {
        this.callback = callback;
    }

    /** The playing position in milliseconds; before the video is ready, the one it will start at. */
    public int getCurrentPosition() {
        // Before the video is prepared, it returns the requested start, e.g. 30000 when loaded at
        // 30000, so the spot is kept until playback begins.
        if (isServing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return startPosition;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressUpdater);
        // A view that isn't current only drops its update loop and its link to the one before.
        if (current == this) {
            // The one before takes the player back, if it still plays on the same one.
            current = previous != null && previous.mediaPlayer == mediaPlayer ? previous : null;
            if (current != null) {
                current.attach();
            }
        }
        // Dropping the link keeps a detached view from holding on to the one before it.
        previous = null;
    }

    /** Points the shared player's events, picture and progress at this view. */
    private void attach() {
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        // Without a ready surface, surfaceCreated sets the display later.
        if (surfaceReady) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        showState();
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    private boolean isServing() {
        return current == this && VideoPlayer.prepared;
    }

    private void showState() {
        if (isServing()) {
            controller.setPlayState(mediaPlayer.isPlaying());
            controller.setProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        } else {
            // When this view isn't serving, only the play label is reset; the progress keeps its
            // last values.
            controller.setPlayState(false);
        }
    }
}
