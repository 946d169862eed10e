/*
 * Walks the user through three full-screen guide images before Bluetooth pairing. The begin button
 * moves forward one page at a time. On the last page it stores "connectIsFirst" as true, opens
 * BluettothConnectActivity and finishes. The skip button does the same from any page except the
 * last. currentPage, updated by the pager's scroll callback, decides which branch a click takes.
 */
package com.tw.soldeno.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

public class BluetoothGuideActivity extends SoldeNoBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager guidePager;
    private GuidePagerAdapter guideAdapter;
    private List<View> guideViews;
    private Button beginButton;
    private Button jumpButton;
    private boolean connectIsFirst;
    /**
     * Index of the leftmost visible page as last reported by onPageScrolled; during a swipe from
     * page 1 toward page 2 it still reads 1.
     */
    private int currentPage = 0;
    private static final int[] guideImages = {
            R.drawable.connect_ble_first_step,
            R.drawable.connect_ble_second_step,
            R.drawable.connect_ble_third_step,
    };

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ble_begin_2_use:
                // With three images, page 0 goes to page 1, page 1 goes to page 2, and page 2
                // (guideImages.length - 1) ends the guide.
                if (currentPage == 0) {
                    guidePager.setCurrentItem(1);
                } else if (currentPage == 1) {
                    guidePager.setCurrentItem(2);
                } else if (currentPage == guideImages.length-1) {
                    PreferenceStore.getInstance().setBooleanValue("connectIsFirst",true);
                    startActivity(BluettothConnectActivity.class);
                    finish();
                }
                break;
            case R.id.jump_next:
                // On the last page this button does nothing, so only the begin button can leave
                // from there.
                if (currentPage != guideImages.length-1) {
                    PreferenceStore.getInstance().setBooleanValue("connectIsFirst",true);
                    startActivity(BluettothConnectActivity.class);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_guide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        connectIsFirst = PreferenceStore.getInstance().getBooleanValue("connectIsFirst",false);
        guideViews = new ArrayList<>();
        beginButton = (Button) $(R.id.ble_begin_2_use);
        jumpButton = (Button) $(R.id.jump_next);
        beginButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Builds one ImageView per drawable, stretched with FIT_XY to fill the page; the list
        // order is the page order.
        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[i]);
            guideViews.add(imageView);
        }
        guidePager = (ViewPager) $(R.id.ble_guide_vp);
        guideAdapter = new GuidePagerAdapter(guideViews, null);
        guidePager.setAdapter(guideAdapter);
        // Registering this activity as the listener is what keeps currentPage in step with the
        // pager.
        guidePager.setOnPageChangeListener(this);
    }
}
