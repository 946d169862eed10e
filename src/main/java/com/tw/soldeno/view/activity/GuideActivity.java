/*
 * Runs the first-launch walkthrough, paging three full-screen images in a ViewPager with a start
 * button that appears only on the last page. Tapping the button stores first_load as false, opens
 * the login screen and closes this one. The activity listens to its own pager to decide when the
 * button is visible.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends SoldeNoBaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private List<View> pageViews;
    private Button beginButton;
    /**
     * Page order follows this array. The visibility check in onPageScrolled assumes exactly three
     * entries, with index 2 as the last.
     */
    private static final int[] guideImages = new int[]{
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        pageViews = new ArrayList<>();
        beginButton = $(R.id.begin_2_use);
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.getInstance().setBooleanValue("first_load", false);
                startActivity(LoginActivity.class);
                finish();
            }
        });

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Each image becomes its own ImageView page, stretched with FIT_XY to fill the pager
        // regardless of aspect ratio.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(guideImages[i]);
            pageViews.add(iv);
        }
        viewPager = $(R.id.guide_vp);
        pagerAdapter = new GuidePagerAdapter(pageViews, null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge of the viewport. While swiping from page 1 to page
        // 2 it stays 1, so the button stays hidden until page 2 settles. Swiping back from page 2
        // hides it as soon as the scroll starts.
        if (position == 0) {
            beginButton.setVisibility(View.GONE);
        } else if (position == 1) {
            beginButton.setVisibility(View.GONE);
        } else {
            beginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
