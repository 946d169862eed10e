/*
 * Hosts three fragments, home, help and mine, in a ViewPager linked to a TabLayout, and sets each
 * tab's icon by its position. The home fragment is registered with the default EventBus for the
 * life of the activity and unregistered in onDestroy. The back key is caught in onKeyDown for a
 * double-press exit: the first press sets a static flag and shows a toast, and a Timer clears the
 * flag after 2000 ms. A second press inside that window sends the "exit_action" broadcast and
 * finishes.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tw.soldeno.R;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.adapter.TabPagerAdapter;
import com.tw.soldeno.view.fragment.HelpFragment;
import com.tw.soldeno.view.fragment.HomePageFragment;
import com.tw.soldeno.view.fragment.MineFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 底部tab的导航
 * homeTab
 * helpTab
 * mineTab
 **/

public class MainActivity extends SoldeNoBaseActivity {

    // ================= 成员变量 ================== /

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private Fragment homeFragment;
    private Fragment helpFragment;
    private Fragment mineFragment;

    /**
     * Static, so every MainActivity instance shares it. volatile because the Timer thread clears
     * it while the UI thread reads it.
     */
    private static volatile Boolean exitPending = false;

    // ================= 生命周期函数 ================== /

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        // Must come after initViews, because homeFragment is null until it is created there.
        EventBus.getDefault().register(homeFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(homeFragment);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() { //初始化Views
        tabLayout = $(R.id.main_tab);
        viewPager = $(R.id.main_viewpager);
        fragments = new ArrayList<>();
        homeFragment = new HomePageFragment();
        helpFragment = new HelpFragment();
        mineFragment = new MineFragment();

        fragments.add(homeFragment);
        fragments.add(helpFragment);
        fragments.add(mineFragment);
        // The titles must be in the same order as the fragments list, since the adapter pairs them
        // by position.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"首页", "帮助", "我的"});
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The tab index follows the order the fragments were added: 0 home, 1 help, 2 mine. Any
        // further tab would get a null icon.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            Drawable drawable = null;
            switch (i) {
                case 0:
                    drawable = getResources().getDrawable(R.drawable.selector_home);
                    break;
                case 1:
                    drawable = getResources().getDrawable(R.drawable.selector_help);
                    break;
                case 2:
                    drawable = getResources().getDrawable(R.drawable.selector_mine);
                    break;
            }
            tabItem.setIcon(drawable);
        }
    }


    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            showToast("再按一次退出程序");
            // Each first press makes a new Timer with its own thread; cancel() in run ends that
            // thread once the flag is reset.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            exitApp();
        }
    }

    private void exitApp() {

        Intent intent = new Intent();
        intent.setAction("exit_action");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK triggers the exit logic. super.onKeyDown is never called, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }


}
