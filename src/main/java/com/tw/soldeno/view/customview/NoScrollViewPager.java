/*
 * A ViewPager whose swiping can be switched off. Swiping starts off, and pages then change only
 * through setCurrentItem.
 */
package com.tw.soldeno.view.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean noScroll = true;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Declining to intercept lets child views receive the touch instead of the pager.
      return noScroll ? false : super.onInterceptTouchEvent(ev);
  }

    @Override
  public boolean onTouchEvent(MotionEvent ev) {
      // Returning false leaves the touch unhandled, so no drag moves the pages.
      return noScroll ? false : super.onTouchEvent(ev);
  }

  @Override
  public void scrollTo(int x, int y) {
      super.scrollTo(x, y);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
      super.setCurrentItem(item, smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
      super.setCurrentItem(item);
  }

    /**
     * Pass false to restore normal swiping.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
