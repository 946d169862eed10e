package com.tw.soldeno.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.activity.BluetoothGuideActivity;
import com.tw.soldeno.view.activity.BluettothConnectActivity;
import com.tw.soldeno.view.activity.MainActivity;
import com.tw.soldeno.view.activity.TrainWalkActivity;
import com.tw.soldeno.view.customview.StepArcView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import stubs.device.WalkingAid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageFragmentTest extends AppTest {

    @Test
    public void showsStepsTakesStepEventsAndRoutesStart() {
        WalkingAid aid = WalkingAid.connectThroughApp();
        PreferenceStore.getInstance().setIntValue("total_step", 23456);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StepArcView arc = (StepArcView) main.findViewById(R.id.sv);
        assertEquals("3456", arc.getCurrentCount());
        assertTrue(drawnTexts(arc).contains("+2万步"));

        // 0x3039 = 12345 steps, reported by the device and posted by BleManager.
        aid.send(WalkingAid.frame(0x0b, 0x00, 0x00, 0x30, 0x39, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2345", arc.getCurrentCount());
        assertTrue(drawnTexts(arc).contains("+1万步"));
        assertEquals(12345, PreferenceStore.getInstance().getIntValue("total_step"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(TrainWalkActivity.class.getName(), clickStart(main));
        PreferenceStore.getInstance().setBooleanValue("bluetooth_is_connected", false);
        assertEquals(BluetoothGuideActivity.class.getName(), clickStart(main));
        PreferenceStore.getInstance().setBooleanValue("connectIsFirst", true);
        assertEquals(BluettothConnectActivity.class.getName(), clickStart(main));
    }

    private static String clickStart(MainActivity main) {
        main.findViewById(R.id.begin_use).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> drawnTexts(StepArcView arc) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        arc.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }
}
