/*
 * An immutable pair of a stream URL and a display title, set once in the constructor and read
 * through two getters.
 */
package com.tw.soldeno.model;

import java.io.Serializable;

/**
 * One video of the video guide: where it is streamed from and the title its list row shows.
 * Serializable, because the full-screen player gets it as an intent extra.
 */
public class VideoListBean implements Serializable {

    private String videoUrl;
    private String title;

    public VideoListBean(String videoUrl, String title) {
        this.videoUrl = videoUrl;
        this.title = title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }
}
