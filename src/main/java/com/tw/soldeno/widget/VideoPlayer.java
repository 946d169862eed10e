/*
 * A static holder for one MediaPlayer. getInstance creates it lazily, pause and resume act only
 * while prepared is set, and release drops it and clears both prepared and the stored flag.
 * VideoSuperPlayer sets prepared and the flag itself as videos load, start and stop.
 */
package com.tw.soldeno.widget;

import android.media.MediaPlayer;

import com.tw.soldeno.control.PreferenceStore;

/**
 * The one MediaPlayer the video screens share: a list row plays on it and the full screen goes on
 * with it. The stored "isPlaying" flag says whether the user has it playing (set by starting and
 * by the play button, cleared by pause, close, finish and release); the screens pause the player
 * when they leave the foreground and resume it on return only while the flag is set.
 */
public class VideoPlayer {

    private static final String PLAYING_KEY = "isPlaying";

    /**
     * Created on the first getInstance and kept until release. Because it is static, it outlives
     * any single screen.
     */
    private static MediaPlayer mediaPlayer;

    /** Whether the shared player holds a prepared video, so it may be started, paused and sought. */
    static boolean prepared;

    public static MediaPlayer getInstance() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /** Pauses playback without touching the stored flag. */
    public static void pause() {
        // prepared is tested first, so isPlaying is never called after release, which leaves this
        // field null and prepared false.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** Goes on playing a prepared video. */
    public static void resume() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /** Frees the player; the next getInstance makes a new one. */
    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        setPlaying(false);
    }

    /**
     * Stores the flag in PreferenceStore under PLAYING_KEY; nothing in this class reads it back.
     */
    static void setPlaying(boolean playing) {
        PreferenceStore.getInstance().setBooleanValue(PLAYING_KEY, playing);
    }
}
