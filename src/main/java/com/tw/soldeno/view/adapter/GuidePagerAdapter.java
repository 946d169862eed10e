/*
 * Feeds a ViewPager from a fixed list of prebuilt views: each view is added to the container when
 * its page is created and removed when the page is destroyed.
 */
package com.tw.soldeno.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views; titles may be null.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final List<View> views;
    private final String[] titles;

    public GuidePagerAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles every page title is null; with titles the array must be at least as long
        // as views.
        return titles == null ? null : titles[position];
    }
}
