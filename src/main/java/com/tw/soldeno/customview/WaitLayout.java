/*
 * Claims each gesture from ACTION_DOWN by returning true in onTouchEvent; beyond that it behaves
 * as a plain RelativeLayout.
 */
package com.tw.soldeno.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The overlay WaitDialog lays over a screen; it takes every touch so none reaches the views
 * beneath.
 */
public class WaitLayout extends RelativeLayout {

    public WaitLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
