/*
 * Checks the timed wait in CountTimeService on Robolectric's paused main looper. Started with
 * startId 1, the service stores its not-finished value at once and keeps it until WAIT_MILLIS has
 * elapsed. It then stores the finished value and stops itself.
 */
package com.tw.soldeno.service;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.control.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CountTimeServiceTest extends AppTest {

    @Test
    public void waitEndsWithOtherValueAndStops() {
        CountTimeService service = Robolectric.buildService(CountTimeService.class).create().startCommand(0, 1).get();
        assertEquals("未结束", PreferenceStore.getInstance().getStringValue("time_over"));

        // One millisecond short of WAIT_MILLIS the delayed task has not run, and one more
        // millisecond runs it, which pins the delay to exactly WAIT_MILLIS.
        ShadowLooper.idleMainLooper(CountTimeService.WAIT_MILLIS - 1, TimeUnit.MILLISECONDS);
        assertEquals("未结束", PreferenceStore.getInstance().getStringValue("time_over"));
        assertFalse(shadowOf(service).isStoppedBySelf());

        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("已结束", PreferenceStore.getInstance().getStringValue("time_over"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
