/*
 * Checks the Bluetooth guide's two ways out. Pressing next through its three pages and pressing
 * the skip view both set connectIsFirst to true, start BluettothConnectActivity and finish the
 * guide. drawFrames advances simulated time and draws the window, so the pager's scroll completes
 * and the activity sees the new page.
 */
package com.tw.soldeno.view.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothGuideActivityTest extends AppTest {

    @Test
    public void nextThroughThreePagesOrSkipOpensConnectScreen() {
        BluetoothGuideActivity guide = Robolectric.buildActivity(BluetoothGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.ble_guide_vp);
        View next = guide.findViewById(R.id.ble_begin_2_use);
        // Two presses move from page 0 to page 1 and then page 2. The screen must stay open, and
        // connectIsFirst must stay false until the third press.
        for (int page = 1; page <= 2; page++) {
            next.performClick();
            drawFrames(guide);
            assertEquals(page, pager.getCurrentItem());
            assertFalse(guide.isFinishing());
        }
        assertFalse(PreferenceStore.getInstance().getBooleanValue("connectIsFirst"));
        next.performClick();
        assertOpensConnectScreen(guide);

        // Reset to false, so the second guide's check proves the skip path sets the flag itself
        // rather than leaving it over from the first run.
        PreferenceStore.getInstance().setBooleanValue("connectIsFirst", false);
        BluetoothGuideActivity skipped = Robolectric.buildActivity(BluetoothGuideActivity.class).setup().get();
        skipped.findViewById(R.id.jump_next).performClick();
        assertOpensConnectScreen(skipped);
    }

    /**
     * A second of screen frames. Robolectric draws nothing by itself, and the pager's page scroll
     * (which reports the page the activity acts on) only advances as it is drawn.
     */
    private static void drawFrames(BluetoothGuideActivity guide) {
        // The bitmap is sized from the decor view so the whole window is drawn on each frame.
        View decor = guide.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty steps of 16 ms give about 960 ms of frames, close to one second at sixty frames
        // per second.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    private static void assertOpensConnectScreen(BluetoothGuideActivity guide) {
        assertTrue(PreferenceStore.getInstance().getBooleanValue("connectIsFirst"));
        assertEquals(BluettothConnectActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
