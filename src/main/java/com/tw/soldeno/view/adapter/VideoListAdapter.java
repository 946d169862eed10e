/*
 * Tracks at most one row that shows its inline player, through playingPosition and playing, both
 * starting from the constructor's arguments. A tap on play marks the row, tells the host, puts
 * callbacks on that row's player, starts loading into the shared VideoPlayer instance, and
 * refreshes so only that row swaps its button for the player. Closing or finishing the video
 * releases the shared player and clears the mark. Switching page type hands the video and the
 * current playback position to the full-screen screen.
 */
package com.tw.soldeno.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.model.VideoListBean;
import com.tw.soldeno.view.activity.VideoGuideActivity;
import com.tw.soldeno.view.activity.VideoGuideFullActivity;
import com.tw.soldeno.widget.VideoMediaController;
import com.tw.soldeno.widget.VideoPlayer;
import com.tw.soldeno.widget.VideoSuperPlayer;

import java.util.List;

/**
 * The video guide's rows: a title over a play button, or over the player while that row plays.
 * Play loads the row's video on the shared player, expand goes on in VideoGuideFullActivity
 * (started for result from the context, which must be that Activity), close and finish stop it.
 */
public class VideoListAdapter extends BaseAdapter {

    /** Request code of the full-screen player; its result carries the position to go on from. */
    private static final int REQUEST_FULL_SCREEN = 1;

    private Context context;
    private List<VideoListBean> videos;
    /** The row that shows its player, while playing is true. */
    private int playingPosition;
    /**
     * With playing false, every player is hidden whatever playingPosition holds.
     */
    private boolean playing;

    public VideoListAdapter(Context context, List<VideoListBean> videos, int playingPosition, boolean playing) {
        this.context = context;
        this.videos = videos;
        this.playingPosition = playingPosition;
        this.playing = playing;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoListBean getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.playButton = convertView.findViewById(R.id.video_play);
            holder.player = (VideoSuperPlayer) convertView.findViewById(R.id.video_player);
            // Set once when the row is inflated; recycled rows keep the SHRINK page type.
            holder.player.setPageType(VideoMediaController.PageType.SHRINK);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoListBean video = videos.get(position);
        holder.title.setText(video.getTitle());
        // Example: playingPosition 2 with playing true shows the player in row 2 only. After
        // clearPlaying, the values -1 and false match no row.
        boolean shown = playing && position == playingPosition;
        holder.player.setVisibility(shown ? View.VISIBLE : View.GONE);
        holder.playButton.setVisibility(shown ? View.GONE : View.VISIBLE);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is updated before the host and the player are called, so any refresh
                // during those calls already sees this row.
                playingPosition = position;
                playing = true;
                ((VideoGuideActivity) context).onVideoPlay(position);
                // Set on this row's player every time play is tapped, replacing any earlier
                // callback on that view.
                holder.player.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallback() {
                    @Override
                    public void onCloseVideo() {
                        stop();
                    }

                    @Override
                    public void onPlayFinish() {
                        stop();
                    }

                    @Override
                    public void onSwitchPageType() {
                        Intent intent = new Intent(context, VideoGuideFullActivity.class);
                        intent.putExtra("video", video);
                        // Sent together with the video, so the full-screen screen receives the
                        // playback position reached so far.
                        intent.putExtra("position", holder.player.getCurrentPosition());
                        ((Activity) context).startActivityForResult(intent, REQUEST_FULL_SCREEN);
                    }
                });
                // Loads with VideoPlayer.getInstance(), the same shared instance that stop() later
                // releases.
                holder.player.loadAndPlay(VideoPlayer.getInstance(), video.getVideoUrl(), 0, true);
                // The refresh gives the previously playing row its play button back and shows the
                // player in this row.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /** Ends playback and shows every row's play button again. */
    private void stop() {
        clearPlaying();
        // Released after the state is cleared; the refresh that follows hides every player view.
        VideoPlayer.release();
        notifyDataSetChanged();
    }

    /** No row shows its player on the next refresh. */
    public void clearPlaying() {
        // Unlike stop, this neither releases the player nor refreshes the list, so the caller must
        // call notifyDataSetChanged to see the change.
        playingPosition = -1;
        playing = false;
    }

    static class ViewHolder {
        TextView title;
        View playButton;
        VideoSuperPlayer player;
    }
}
