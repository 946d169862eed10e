/*
 * Tests the help fragment inside a plain FragmentActivity. Each test taps a tile by its title and
 * follows it to its screen: a confirmed call to the hotline, a repair report sent once to the stub
 * AppServer while CountTimeService runs, the video guide playing in its row, full screen and after
 * scrolling, the picture grid with its enlarged view, and the expandable list of common problems.
 * Before each test, setUp starts and resets the server and commits the fragment. The helpers find
 * tiles, start the screen a tap opened and read views.
 */
package com.tw.soldeno.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.customview.view.PicturesClickImage.PhotoView;
import com.tw.soldeno.service.CountTimeService;
import com.tw.soldeno.view.activity.CommonProblemsActivity;
import com.tw.soldeno.view.activity.PicturesShowActivity;
import com.tw.soldeno.view.activity.VideoGuideActivity;
import com.tw.soldeno.view.activity.VideoGuideFullActivity;
import com.tw.soldeno.widget.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HelpFragmentTest extends AppTest {

    /**
     * The stub server is reset before each test, so feedback lists from earlier tests do not
     * count.
     */
    private AppServer server;
    /**
     * The activity that holds the fragment under test. The tiles are found in its views and the
     * screens it starts are read from its shadow.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once. Idling the looper then runs posted work, so the
        // tiles exist before tapTile searches them.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HelpFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void hotlineIsCalledAfterConfirming() {
        tapTile("拨打客服");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.call_tel), text(dialog.findViewById(R.id.message)));
        // Nothing is dialled until the dialog is confirmed.
        assertNull(shadowOf(host).getNextStartedActivity());

        dialog.findViewById(R.id.positiveButton).performClick();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the number in the tel resource, while the dialog text comes from
        // call_tel.
        assertEquals("tel:" + host.getString(R.string.tel), call.getDataString());
    }

    @Test
    public void repairIsSentOnceWhileCountTimeServiceRuns() {
        String id = logInNewUser(server, "13800000001");
        // The value stored under the user id holds the name and then the photo, split by '|'. The
        // name part appears in the problem text, so "Li|photo" gives the user name "Li" followed
        // by the phone.
        PreferenceStore.getInstance().setStringValue(id, "Li|photo");

        tapTile("一键报修");
        waitFor(() -> "报修成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> feedbacks = server.feedbacks();
        assertEquals(1, feedbacks.size());
        assertEquals(id, feedbacks.get(0).get("user_id"));
        assertEquals("2", feedbacks.get(0).get("type"));
        assertEquals("用户名:Li|手机号:13800000001", feedbacks.get(0).get("problem"));
        // A successful repair starts CountTimeService.
        Intent service = shadowOf(host.getApplication()).getNextStartedService();
        assertEquals(CountTimeService.class.getName(), service.getComponent().getClassName());

        // Running the service makes the second tap be refused. The toast says the repair is
        // already reported, no service is started and no second feedback reaches the server.
        Robolectric.buildService(CountTimeService.class, service).create().startCommand(0, 1);
        tapTile("一键报修");
        assertEquals("您已报修成功，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.getApplication()).getNextStartedService());
        assertEquals(1, server.feedbacks().size());
    }

    /** With no account the server refuses; the answer comes after the tab was left. */
    @Test
    public void aRefusedRepairIsToldAfterTheTabIsLeft() {
        tapTile("一键报修");
        // The fragment is removed before the server's refusal arrives. The failure toast must
        // still appear afterwards.
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        waitFor(() -> "报修失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoPlaysInItsRowAndGoesOnFullScreenAndBack() {
        String[] urls = {"http://media.example/walking-aid/video/app_instructions%2B0317.mp4",
                "http://media.example/walking-aid/video/wear_instructions%2B0317.mp4"};
        for (String url : urls) {
            // Each source is given a 60000 ms length and a 100 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        tapTile("视频指南");
        ActivityController<VideoGuideActivity> guide = openedScreen(VideoGuideActivity.class);
        ListView list = (ListView) guide.get().findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("如何穿戴助行仪器？", text(list.getChildAt(0).findViewById(R.id.video_title)));
        assertEquals("如何使用助行仪？", text(list.getChildAt(1).findViewById(R.id.video_title)));

        View row = list.getChildAt(0);
        row.findViewById(R.id.video_play).performClick();
        // 3100 ms is the 100 ms preparation plus 3000 ms of playback, which is why the paused
        // position is exactly 3000.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_player).getVisibility());
        assertTrue(VideoPlayer.getInstance().isPlaying());
        row.findViewById(R.id.controller_play).performClick();
        assertFalse(VideoPlayer.getInstance().isPlaying());
        int paused = VideoPlayer.getInstance().getCurrentPosition();
        assertEquals(3000, paused);

        row.findViewById(R.id.controller_page).performClick();
        // The full screen is started for a result, with the paused position passed in the position
        // extra.
        Intent expand = shadowOf(guide.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoGuideFullActivity.class.getName(), expand.getComponent().getClassName());
        assertEquals(paused, expand.getIntExtra("position", -1));
        // The guide is paused before the full screen is built, as it would be when another screen
        // comes to the front.
        guide.pause();
        ActivityController<VideoGuideFullActivity> full = Robolectric.buildActivity(VideoGuideFullActivity.class, expand).setup();
        // The test idles 2100 ms and then requires at least 2000 ms of playback past the paused
        // position.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(VideoPlayer.getInstance().isPlaying());
        full.get().findViewById(R.id.controller_play).performClick();
        int left = VideoPlayer.getInstance().getCurrentPosition();
        assertTrue(left >= paused + 2000);

        // The page button finishes the full screen and returns the position it reached in the
        // result.
        full.get().findViewById(R.id.controller_page).performClick();
        assertTrue(full.get().isFinishing());
        Intent result = shadowOf(full.get()).getResultIntent();
        assertEquals(left, result.getIntExtra("position", -1));
        full.pause();
        // The result is delivered between the guide's pause and resume, and the full screen is
        // destroyed afterwards. The guide must then move both the player and its progress bar to
        // that position.
        shadowOf(guide.get()).receiveResult(expand, Activity.RESULT_OK, result);
        guide.resume();
        full.stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals(left, VideoPlayer.getInstance().getCurrentPosition());
        assertEquals(left, ((SeekBar) row.findViewById(R.id.controller_progress)).getProgress());

        // Scrolling the playing row out of sight releases the player.
        MediaPlayer playing = VideoPlayer.getInstance();
        list.setSelection(1);
        // The list is laid out half a row tall with the second row selected, so the first row
        // scrolls out. VideoPlayer.getInstance must then give a different player.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row.getHeight() / 2, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), row.getHeight() / 2);
        assertNotSame(playing, VideoPlayer.getInstance());
        guide.pause().stop().destroy();
    }

    @Test
    public void pictureIsEnlargedAndReturnsOnTapOrBack() {
        tapTile("设备图片");
        PicturesShowActivity screen = openedScreen(PicturesShowActivity.class).get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.show_pic);
        PhotoView enlarged = (PhotoView) screen.findViewById(R.id.my_amplificae_photo);
        int[] pictures = {R.drawable.wear_4, R.drawable.wear_5, R.drawable.wear_6};
        // All three pictures share one row and appear in this order.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(pictures[i], pictureOf(grid.getChildAt(i).findViewById(R.id.photo_item_iv)));
            assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
        }

        PhotoView cell = (PhotoView) grid.getChildAt(1).findViewById(R.id.photo_item_iv);
        // The cell's drawn width is taken before the tap. The enlarged picture must be drawn more
        // than twice as wide.
        float cellWidth = drawnWidth(cell);
        grid.getChildAt(1).performClick();
        // One second of idling lets the switch between the grid and the enlarged view settle
        // before visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, enlarged.getVisibility());
        assertEquals(R.drawable.wear_5, pictureOf(enlarged));
        assertTrue(drawnWidth(enlarged) > 2 * cellWidth);

        enlarged.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, enlarged.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        grid.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, enlarged.getVisibility());
        // Back closes the enlarged picture and returns to the grid instead of finishing the
        // screen.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, enlarged.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void eachCommonProblemExpandsToItsAnswer() {
        int[] questions = {R.string.common_pro_one, R.string.common_pro_two, R.string.common_pro_three,
                R.string.common_pro_four, R.string.common_pro_five, R.string.common_pro_six};
        int[] answers = {R.string.common_answer_one, R.string.common_answer_two, R.string.common_answer_three,
                R.string.common_answer_four, R.string.common_answer_five, R.string.common_answer_six};
        tapTile("常见问题");
        ExpandableListView list = (ExpandableListView) openedScreen(CommonProblemsActivity.class).get()
                .findViewById(R.id.common_problems);
        assertEquals(6, list.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < 6; i++) {
            // Expanded groups push later groups down. Group 0 sits at flat position 0 with its
            // answer at 1, so group 1 sits at 2.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
            View question = rowAt(list, flat);
            assertEquals(host.getString(questions[i]), text(question));
            list.performItemClick(question, flat, list.getItemIdAtPosition(flat));
            shadowOf(getMainLooper()).idle();
            assertTrue(list.isGroupExpanded(i));
            // The answer resource separates lines with ';'. The row shows each ';' as a line break
            // followed by eight spaces.
            String answerLines = String.join("\n        ", host.getString(answers[i]).split(";"));
            assertEquals(answerLines, text(rowAt(list, flat + 1)));
        }
    }

    /** Taps the help tile showing title. */
    private void tapTile(String title) {
        RecyclerView tiles = (RecyclerView) host.findViewById(R.id.help_rcv);
        // Only the laid-out tiles are searched. A title that is not found fails the test.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(text(tile.findViewById(R.id.help_item_title)))) {
                tile.performClick();
                // The looper is idled so that the tap's posted work, such as starting a screen or
                // showing a dialog, runs before the caller checks.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        fail("no tile " + title);
    }

    /** Starts the screen the last tap opened, checking it is of the given type. */
    private <T extends Activity> ActivityController<T> openedScreen(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the screen up to resumed, and idling the looper lets its lists lay out before
        // the caller reads them.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /**
     * Scrolls the position into view and turns it into a child index by subtracting the first
     * visible position. For example, position 5 with first visible 3 is child 2.
     */
    private static View rowAt(ListView list, int position) {
        list.setSelection(position);
        shadowOf(getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Returns the resource id that the photo's drawable was created from.
     */
    private static int pictureOf(View photo) {
        return shadowOf(((PhotoView) photo).getDrawable()).getCreatedFromResId();
    }

    /** How wide the photo's picture is drawn. */
    private static float drawnWidth(PhotoView photo) {
        // The drawable bounds are mapped through the image matrix, so the width includes the
        // view's scaling.
        RectF picture = new RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(picture);
        return picture.width();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
