/*
 * Plays one video full screen in landscape and hands the playback position back to whoever started
 * it. onCreate reads the "video" bean and the "position" offset from the launching intent and
 * starts the shared VideoPlayer instance at that offset. Closing, finishing or switching page type
 * in the player all route to finish(), which returns the current position as the "position" result
 * with RESULT_OK. Playback pauses in onPause and resumes in onResume only when the stored
 * "isPlaying" flag is true.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.VideoListBean;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.widget.VideoMediaController;
import com.tw.soldeno.widget.VideoPlayer;
import com.tw.soldeno.widget.VideoSuperPlayer;

public class VideoGuideFullActivity extends SoldeNoBaseActivity {
    private VideoSuperPlayer player;
    private VideoListBean video;

    /**
     * Every exit path passes through here, so the result always carries the position the player
     * had reached; it relies on onCreate having set player.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("position", player.getCurrentPosition());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_guide_full);
        player= (VideoSuperPlayer) findViewById(R.id.video);
        video= (VideoListBean) getIntent().getExtras().getSerializable("video");
        player.loadAndPlay(VideoPlayer.getInstance(),video.getVideoUrl(),getIntent().getExtras().getInt("position"),true);
        player.setPageType(VideoMediaController.PageType.EXPAND);
        player.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallback() {
            @Override
            public void onCloseVideo() {
                finish();
            }

            @Override
            public void onPlayFinish() {
                finish();
            }

            @Override
            public void onSwitchPageType() {
                // Only the landscape orientation requested in onCreate leads back; under any other
                // requested orientation the switch is ignored.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    finish();
                }
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the stored flag says playback was running; otherwise the pause from
        // onPause stays in effect.
        if (PreferenceStore.getInstance().getBooleanValue("isPlaying")) {
            VideoPlayer.resume();
        }
    }
}
