/*
 * Tracks touches to size a header above the rows and listens to its own scrolling to reach a
 * footer below them. Touch moves feed updateHeaderHeight, which resizes the header and switches
 * its hint between normal and ready. The up or cancel event decides whether a refresh begins and
 * then snaps the header to its content height or closes it. onScroll and a footer tap both go
 * through startLoadMore. mPullRefreshing and mPullLoading block a second refresh or load until the
 * owner calls stopRefresh or stopLoadMore, and setAdapter must run for the footer to be added at
 * all.
 */
package com.tw.soldeno.view.customview.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的 ListView. Pulling the top of the list down past the header's content
 * height and letting go calls onRefresh; scrolling to the footer or tapping it calls onLoadMore.
 * Each stays in progress until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /** The header grows by the finger's travel divided by this, so it feels heavy. */
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * Raw screen Y of the last touch, or -1 between gestures. Raw coordinates don't move when
     * resizing the header shifts the list under the finger.
     */
    private float mLastY = -1;
    private OnXListViewListener mListViewListener;
    private XListViewHeader mHeaderView;
    private XListViewFooter mFooterView;
    private boolean mEnablePullRefresh = true;
    /**
     * True from the release that starts a refresh until stopRefresh. It keeps the header open at
     * content height and stops moves from changing its hint.
     */
    private boolean mPullRefreshing = false;
    /**
     * Set only by setPullLoadEnable and starts false, so scrolling to the end loads nothing until
     * load-more is turned on.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private int mScrollState = SCROLL_STATE_IDLE;

    /**
     * 刷新、加载更多的回调
     */
    public interface OnXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Calls super so this list is its own scroll listener. A later setOnScrollListener from a
        // caller would replace it, and scroll-triggered loads would stop.
        super.setOnScrollListener(this);
        mHeaderView = new XListViewHeader(context);
        // isSelectable false keeps the header out of clicks and selection. The header starts
        // closed at visible height 0.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        // The footer stays hidden until setPullLoadEnable(true) shows it.
        mFooterView.hide();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, so it stays the last row whatever adapter comes next.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setContentVisible(enable);
    }

    /**
     * Both branches reset mPullLoading, so switching load-more off and on during a load allows a
     * new one. Enabling also sets a click listener, so tapping the footer loads too.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Does nothing unless a refresh is running. The flag is cleared before resetHeaderHeight,
     * which then closes the header to 0. In the other order the header would stay open at content
     * height.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * Ignored when no load is running. The footer returns to its normal hint but stays shown.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setRefreshTime(time);
    }

    public XListViewFooter getmFooterView() {
        return mFooterView;
    }

    public void setXListViewListener(OnXListViewListener listener) {
        mListViewListener = listener;
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates toward zero. For example, visible height 60 and delta 9.5 give (int)
        // 9.5 = 9, so the new height is 69; a negative sum is clamped to 0 by the header.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        // While a refresh runs, the hint keeps its refreshing text. Otherwise it shows ready once
        // the header is strictly past its content height, e.g. visible 61 against content 60.
        if (!mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at its top row so the growing header stays in view.
        setSelection(0);
    }

    /** While refreshing the header keeps its content showing, otherwise it closes. */
    private void resetHeaderHeight() {
        mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
    }

    /**
     * onScroll fires again and again while the footer is visible, so this guard lets only the
     * first call of a load reach onLoadMore.
     */
    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row that takes the down event hands the list only the moves, so the first move
        // stands in for the down.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: mLastY 300 and raw Y 318 give deltaY 18, so the header grows by 18 /
                // 1.8 = 10 px.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Applies only at the top of the list, and only if the header is already open or
                // the finger moves down. An open header therefore also shrinks when the finger
                // moves up.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A release away from the top leaves the header untouched.
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs after the flag is set, so a new refresh keeps the header at content
                    // height, while a short pull closes it.
                    resetHeaderHeight();
                }
                break;
        }
        // Every event still goes on to ListView, so normal scrolling and row clicks keep working
        // alongside the header drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user that brings the footer into view asks for more, not a layout.
        if (mScrollState != SCROLL_STATE_IDLE && mEnablePullLoad
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
