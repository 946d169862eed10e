/*
 * Checks the first-run guide. It has three pages, and its start view stays hidden until the last
 * page. Pressing that view clears first_load, opens LoginActivity and finishes the guide.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivityTest extends AppTest {

    @Test
    public void startButtonShowsOnTheLastOfThreePagesAndOpensLoginForGood() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        View begin = guide.findViewById(R.id.begin_2_use);

        assertEquals(3, pager.getAdapter().getCount());
        // setCurrentItem without smooth scrolling switches pages at once, so visibility can be
        // checked without drawing frames.
        pager.setCurrentItem(1, false);
        assertEquals(View.GONE, begin.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, begin.getVisibility());

        begin.performClick();

        // The default of true makes the assertion fail if the key was never written.
        assertFalse(PreferenceStore.getInstance().getBooleanValue("first_load", true));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
