/*
 * Inflates a layout into itself and changes two things in it: the inner content's visibility
 * through hide and show, and the hint text and progress bar through setState. XListView holds the
 * loading state; the footer only draws it.
 */
package com.tw.soldeno.view.customview.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tw.soldeno.R;

/**
 * XListView 的加载更多底部：a hint (查看更多 / 正在加载...) and a progress bar, hidden while
 * load-more is off.
 */
public class XListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    /**
     * There is no state 1 here. setState treats every value other than STATE_LOADING as normal.
     */
    public final static int STATE_LOADING = 2;

    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        super(context);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        // hide and show touch only the inner content view, never this wrapper, so the footer row
        // always stays in the list.
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentView = layout.findViewById(R.id.xlistview_footer_content);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText("正在加载...");
        } else {
            mProgressBar.setVisibility(View.GONE);
            mHintView.setText("查看更多");
        }
    }

    public void hide() {
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Lets callers change the hint's text; the next setState writes over it.
     */
    public TextView getmHintView() {
        return mHintView;
    }
}
