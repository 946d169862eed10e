/*
 * Checks the main screen's tab bar and its two-press exit. There must be three tabs titled 首页, 帮助
 * and 我的, each with an icon. The first back press only shows a hint toast. The second must finish
 * every open screen, not just MainActivity, which is why a DisclaimerActivity is built first and
 * checked as well.
 */
package com.tw.soldeno.view.activity;

import android.support.design.widget.TabLayout;
import android.view.KeyEvent;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void threeTabsWithIconsAndTwoBackPressesExitEveryScreen() {
        DisclaimerActivity other = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab);

        assertEquals(3, tabs.getTabCount());
        String[] titles = {"首页", "帮助", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs queued main-thread work, so the other screen has finished before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
