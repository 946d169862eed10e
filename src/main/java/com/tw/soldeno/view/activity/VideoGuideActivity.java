/*
 * Lists two instructional videos in a ListView through VideoListAdapter and ties the shared
 * VideoPlayer to this screen's lifecycle. The adapter reports the row it starts through
 * onVideoPlay. The scroll listener then releases the player once that row leaves the visible
 * range. onActivityResult seeks to a position handed back by another screen. Pause, resume and
 * destroy are forwarded to VideoPlayer, and resume only happens when the "isPlaying" preference is
 * true.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.model.VideoListBean;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.VideoListAdapter;
import com.tw.soldeno.widget.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 视频指南
 *@ClassName VideoGuideActivity
 *
 *
 */
public class VideoGuideActivity extends SoldeNoBaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    private List<VideoListBean> videoList;
    private VideoListAdapter adapter;

    /**
     * True from onVideoPlay until the scroll listener releases the player.
     */
    private boolean videoPlaying;
    private String firstVideoUrl = "http://media.example/walking-aid/video/app_instructions%2B0317.mp4";
    private String secondVideoUrl = "http://media.example/walking-aid/video/wear_instructions%2B0317.mp4";

    private String firstVideoTitle = "如何穿戴助行仪器？";
    private String secondVideoTitle = "如何使用助行仪？";

    /**
     * -1 means no row is playing; onVideoPlay sets it and the scroll listener resets it.
     */
    private int playingPosition = -1;

    private void initViews() {
        backButton = (ImageButton) $(R.id.img_btn_back);
        titleView = (TextView) $(R.id.tv_title);
        titleView.setText("视频指南");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
    }

    private void initVideoList() {
        videoList = new ArrayList<VideoListBean>();
        // Builds the list in a fixed order: the first URL and title at index 0, the second at
        // index 1.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                VideoListBean bean = new VideoListBean(firstVideoUrl, firstVideoTitle);
                videoList.add(bean);
            } else if (i == 1) {
                VideoListBean bean = new VideoListBean(secondVideoUrl, secondVideoTitle);
                videoList.add(bean);
            }
        }

        // The adapter receives the starting values -1 and false; as primitives, later changes here
        // reach it only through clearPlaying.
        adapter = new VideoListAdapter(this, videoList, playingPosition, videoPlaying);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: row 0 plays, and scrolling makes row 1 the first visible row, so 0 < 1
                // and the player is released. At -1 the range test is also true, but videoPlaying
                // is false, so nothing happens.
                if (playingPosition < listView.getFirstVisiblePosition() || playingPosition > listView.getLastVisiblePosition()) {
                    if (videoPlaying) {
                        playingPosition = -1;
                        videoPlaying = false;
                        adapter.clearPlaying();
                        adapter.notifyDataSetChanged();
                        // The static release runs after the adapter is told no row plays, so the
                        // list redraws without the player.
                        VideoPlayer.release();
                    }
                }
            }
        });
    }


    /** Called by the adapter when a row starts playing, so that onScroll can release it. */
    public void onVideoPlay(int position) {
        playingPosition = position;
        videoPlaying = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no Intent is ignored, so the player keeps its current position.
        if (data == null) {
            return;
        }
        // A missing "position" extra gives 0, which seeks to the start.
        int position = data.getIntExtra("position", 0);

        VideoPlayer.getInstance().seekTo(position);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_guide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        initVideoList();
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the shared player before the screen goes away.
        VideoPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The player is paused whenever the screen leaves the foreground.
        VideoPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Playback resumes only if the "isPlaying" preference is true; otherwise the paused state
        // is kept.
        if (PreferenceStore.getInstance().getBooleanValue("isPlaying")) {
            VideoPlayer.resume();
        }
        super.onResume();
    }
}
