/*
 * Inflates its layout into itself, wires the play, page and close buttons and the seek bar to one
 * ControlListener, and offers package-level setters for the play text, page text and progress.
 * VideoSuperPlayer sets the listener right after inflating it and calls the setters from its
 * progress loop. Every handler calls the listener directly, so setControlListener has to come
 * before any tap.
 */
package com.tw.soldeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.soldeno.R;

import java.util.Locale;

/**
 * The bar over a video's bottom edge: play/pause, the progress with played and total time, the
 * expand/shrink button and close. It only shows what it is told and reports taps; the
 * VideoSuperPlayer it sits in acts on them.
 */
public class VideoMediaController extends LinearLayout {

    /** EXPAND: the video fills the screen. SHRINK: it sits in its list row. */
    public enum PageType {
        EXPAND, SHRINK
    }

    /**
     * Package-private, so only classes in this package can listen.
     */
    interface ControlListener {
        void onPlayTurn();

        void onPageTurn();

        void onSeekTo(int position);

        void onClose();
    }

    private TextView playButton;
    private SeekBar progressBar;
    private TextView timeView;
    private TextView pageButton;
    private ControlListener listener;

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as root, so the layout's views become this LinearLayout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_media_controller, this);
        playButton = (TextView) findViewById(R.id.controller_play);
        progressBar = (SeekBar) findViewById(R.id.controller_progress);
        timeView = (TextView) findViewById(R.id.controller_time);
        pageButton = (TextView) findViewById(R.id.controller_page);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayTurn();
            }
        });
        pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPageTurn();
            }
        });
        findViewById(R.id.controller_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Dragging moves only the thumb. Only the release seeks, once, to the thumb's final
            // value, in the same milliseconds that setProgress used for its max.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSeekTo(seekBar.getProgress());
            }
        });
    }

    void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    void setPageType(PageType type) {
        // Shows what a tap would do: 退出全屏 while expanded, 全屏 while shrunk.
        pageButton.setText(type == PageType.EXPAND ? "退出全屏" : "全屏");
    }

    void setPlayState(boolean playing) {
        // Likewise names the next action: 暂停 while playing, 播放 while not.
        playButton.setText(playing ? "暂停" : "播放");
    }

    void setProgress(int position, int duration) {
        // The max is set before the progress, so a position beyond the old max isn't clamped to
        // it.
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        timeView.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(int millis) {
        // Integer division drops the part below a second, and minutes never roll over into hours.
        // For example, 83,950 ms becomes 83 s, shown as 01:23; 3,725,000 ms is shown as 62:05.
        int seconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
