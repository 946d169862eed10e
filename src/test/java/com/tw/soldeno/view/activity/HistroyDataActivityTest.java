/*
 * Tests the history screen against the in-process server, with a logged-in user whose leg is
 * stored. The first test covers the empty state: its measure button is refused while no aid is
 * connected, or while a walk or a training runs on a simulated aid. The second seeds twenty
 * reports, pages through them, refreshes with a drag, opens one and deletes a selection. The third
 * shows a refused load can be retried by pulling down. The helpers measure and lay out the list to
 * reach rows, and fake a touch drag.
 */
package com.tw.soldeno.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.command.FrameBuilder;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.customview.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.device.WalkingAid;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HistroyDataActivityTest extends AppTest {

    private AppServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        userId = logInNewUser(server, "13800138000");
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.setStringValue("leg", "右");
    }

    @Test
    public void emptyStateButtonMeasuresOnlyWithIdleDevice() {
        final HistroyDataActivity screen = Robolectric.buildActivity(HistroyDataActivity.class).setup().get();
        // The empty state appears only once the load returns, hence the wait.
        waitFor(() -> screen.findViewById(R.id.no_data_ll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.xlv_history).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_right).getVisibility());

        assertRefused(screen, "请先连接蓝牙");
        WalkingAid aid = WalkingAid.connectThroughApp();
        // Clears activities started while connecting, so assertRefused checks only what the button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        aid.send(walkFrame(0x02));       // 训练开始 pressed on the aid
        assertRefused(screen, "训练正在进行，请先停止");
        // Pauses training (04) before starting a walk (01), so the next refusal comes from walking
        // alone.
        aid.send(walkFrame(0x04));
        aid.send(walkFrame(0x01));       // 行走开始
        assertRefused(screen, "行走正在进行，请先停止");
        // With the walk paused (03) nothing is running, so the button opens MinuteTrainActivity.
        aid.send(walkFrame(0x03));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.no_data_bt).performClick();
        assertEquals(MinuteTrainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsPagesRefreshesOpensAndDeletes() {
        // Report i has 50 + i steps, velocity 0.5 + i/100 and frequency 80 + i steps per minute,
        // and the list shows the newest first.
        for (int i = 1; i <= 20; i++) {
            server.addReport(userId, String.format("2024-01-%02d 08:30:00", i), 50 + i, 0.5f + i / 100f,
                    (80 + i) + "步/分", "右");
        }
        final HistroyDataActivity screen = Robolectric.buildActivity(HistroyDataActivity.class).setup().get();
        final XListView list = (XListView) screen.findViewById(R.id.xlv_history);
        // Eight rows make up the first page.
        waitFor(() -> rows(list) == 8);
        View first = row(list, 0);
        assertEquals("2024-01-20 08:30:00", ((TextView) first.findViewById(R.id.tv_history_time)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.cb_select).getVisibility());

        // Tapping the footer loads more: the whole list again, 16 rows, then the last 20.
        list.getmFooterView().performClick();
        // Advances the looper clock so tasks delayed after the tap can run, and waitFor then
        // covers the server round trip.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> rows(list) == 16);
        list.getmFooterView().performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> rows(list) == 20);

        // Pulling the top down and letting go refreshes back to the first 8.
        drag(list, 100, 400);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> rows(list) == 8);

        // A tap opens the record's result.
        row(list, 2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MinuteTrainResultActivity.class.getName(), opened.getComponent().getClassName());
        Bundle extras = opened.getExtras();
        assertEquals(0, extras.getInt("key"));
        assertEquals("2024-01-18 08:30:00", extras.getString("date"));
        assertEquals(68, extras.getInt("step"));
        assertEquals("0.68", extras.getString("velocity"));
        assertEquals("98步/分", extras.getString("frequency"));

        // A long press enters select mode; select all, untick the first row, and delete removes
        // the other rows on the server while the unticked one stays.
        row(list, 0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("取消", text(screen, R.id.tv_right));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lly_menu).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.cb_select).getVisibility());
        // Select all, leave with another long press and come back: nothing is selected.
        screen.findViewById(R.id.tv_select_all).performClick();
        // Two long presses leave select mode and enter it again, which must clear the earlier
        // select-all.
        row(list, 0).performLongClick();
        row(list, 0).performLongClick();
        assertEquals("全选", text(screen, R.id.tv_select_all));
        screen.findViewById(R.id.tv_select_all).performClick();
        assertEquals("取消全选", text(screen, R.id.tv_select_all));
        // The count is 8 because only the rows loaded after the refresh can be selected, not all
        // 20.
        assertEquals("删除(8)", text(screen, R.id.tv_delete));
        // In select mode, a tap unticks the row instead of opening it.
        row(list, 0).performClick();
        assertEquals("删除(7)", text(screen, R.id.tv_delete));
        screen.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rows 2 to 8, reports 19 down to 13, are deleted, so 20 - 7 = 13 remain. The kept newest
        // report is followed by report 12.
        assertEquals(13, server.reports(userId).size());
        assertEquals("2024-01-20 08:30:00", server.reports(userId).get(0).get("beginTime"));
        assertEquals("2024-01-12 08:30:00", server.reports(userId).get(1).get("beginTime"));
        // The list keeps only the unticked row rather than reloading a page of 8.
        assertEquals(1, rows(list));
        assertEquals("2024-01-20 08:30:00",
                ((TextView) row(list, 0).findViewById(R.id.tv_history_time)).getText().toString());
    }

    /** The server refuses an unknown account; pulling to refresh then asks again. */
    @Test
    public void aRefusedFirstLoadCanBeRefreshed() {
        // An id the server has no user for makes the first load fail with a single toast.
        PreferenceStore.getInstance().setStringValue("account_id", "nobody");
        HistroyDataActivity screen = Robolectric.buildActivity(HistroyDataActivity.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
        drag(screen.findViewById(R.id.xlv_history), 100, 400);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A second toast shows the pull asked the server again.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    private static void assertRefused(HistroyDataActivity screen, String toast) {
        // Idling first lets the earlier aid frames update the screen's state before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.no_data_bt).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The aid's walk/train button frame: 01 行走开始, 02 训练开始, 03 行走暂停, 04 训练暂停. */
    private static byte[] walkFrame(int button) {
        return WalkingAid.frame(0x02, button, 0x00);
    }

    private static int rows(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns -1 before any adapter is set. The count comes from the wrapped adapter, so
        // header and footer rows are not counted.
        return adapter == null ? -1 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    /** The shown row of record i (the pull header is the list's first child). */
    private static View row(XListView list, int i) {
        // Rows exist as children only after layout, so the list is measured and laid out at a
        // fixed 480 by 2000 size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Adds the header count and subtracts the first visible position, since children exist
        // only for the rows laid out on screen.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t: a down at fromY, moves every 50 px up to toY (100, 150, …,
        // 400 here), then an up at toY.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (float y = fromY; y <= toY; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static String text(HistroyDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
