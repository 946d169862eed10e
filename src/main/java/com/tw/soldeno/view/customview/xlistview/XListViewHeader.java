/*
 * Keeps a container whose layout height is the header's visible height, and an inner content view
 * whose layout height is the pull threshold. XListView reads and writes these heights as the
 * finger moves, and calls setState to swap the hint text and the progress bar. setState skips
 * repeats, so the calls made on every move change nothing while the state stays the same.
 */
package com.tw.soldeno.view.customview.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tw.soldeno.R;

/**
 * XListView 的下拉刷新头部。Its visible height follows the finger; the content (hint, refresh
 * time and progress) is fixed in height and shows from the bottom up as the header grows.
 */
public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private TextView mTimeView;
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // The container starts at height 0, so the header is closed until pulled.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setGravity(Gravity.BOTTOM);
        mContentView = mContainer.findViewById(R.id.xlistview_header_content);
        mProgressBar = (ProgressBar) mContainer.findViewById(R.id.xlistview_header_progressbar);
        mHintView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mTimeView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
    }

    public void setState(int state) {
        // Repeated states are dropped. Because mState starts at STATE_NORMAL, an early
        // setState(STATE_NORMAL) leaves the layout's own hint text in place.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText("正在刷新...");
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Any state other than refreshing or ready gets the pull-down hint.
            mHintView.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
        }
        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Pulling back up past closed gives negative heights, which are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Reads the layout height rather than the measured one, so it reflects the latest
        // setVisibleHeight at once, before any layout pass.
        return mContainer.getLayoutParams().height;
    }

    /** The height the header must be pulled past before letting go refreshes. */
    public int getContentHeight() {
        // Reads the content's layout height, so the layout file must give it a fixed size. A
        // match_parent or wrap_content value reads as -1 or -2, and then any pull counts as past
        // it.
        return mContentView.getLayoutParams().height;
    }

    /** Shows or hides the content; a hidden one can still be pulled but shows nothing. */
    public void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the content keeps its space and the threshold stays the
        // same.
        mContentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRefreshTime(String time) {
        // The time string is shown after a fixed label, as given and without formatting.
        mTimeView.setText("上次更新：" + time);
    }
}
