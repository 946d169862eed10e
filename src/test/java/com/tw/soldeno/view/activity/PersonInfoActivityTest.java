/*
 * Tests the personal-info screen against a stub server, with a new user logged in before each
 * test. The first test starts from an empty profile, edits each field through its dialog or list
 * picker, saves, and reopens the screen to see the values read back. The other two cover the
 * avatar. One picks, crops and uploads a gallery image, then checks that it is cached in
 * PreferenceStore and shown by MineFragment. The other uploads an avatar straight to the server
 * and checks that the screen fetches and caches it. open waits for the profile to load, and pick
 * and checked drive the list pickers by item text.
 */
package com.tw.soldeno.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.customview.WaitLayout;
import com.tw.soldeno.view.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import stubs.server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoActivityTest extends AppTest {

    private AppServer server;
    private String userId;

    @Before
    public void setUp() {
        server = AppServer.start();
        // Each test begins with the server wiped, so the profile starts as registering leaves it.
        server.reset();
        userId = logInNewUser(server, "13800138000");
    }

    /** Gives the account a name and the rest of its profile, as a user who has saved it once. */
    private void seedProfile() {
        // A one-slot array lets the callback report success, since it cannot assign a local;
        // waitFor polls that slot.
        final boolean[] seeded = new boolean[1];
        new UserServiceImpl().updatePatientInfo(RuntimeEnvironment.getApplication(), userId, "李雷", "0",
                "北京市北京市海淀区", "1980-01-01", "左", new RequestCallback() {
                    @Override
                    public void onRequestComplete(BaseResult result) {
                        seeded[0] = result.isResultOk();
                    }
                });
        waitFor(() -> seeded[0]);
    }

    /** Starts from the account as registering leaves it: no name, gender, age, leg or district. */
    @Test
    public void loadsProfileEditsItThroughDialogsAndPickersAndSavesIt() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        PersonInfoActivity screen = open();
        for (int id : new int[]{R.id.et_name, R.id.tv_sex, R.id.tv_age, R.id.tv_hurt_leg, R.id.tv_area}) {
            // Every profile field starts as empty text, with no placeholder value.
            assertEquals("", text(screen, id));
        }

        screen.findViewById(R.id.my_name_rv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_name_input);
        assertEquals("", input.getText().toString());
        waitFor(input::hasFocus);   // the keyboard is raised from a Timer thread
        // An empty name and one containing '|' are both refused: the dialog stays open and the
        // shown name is unchanged. The cached profile entry joins name and avatar with '|', as the
        // avatar test shows.
        for (String refused : new String[]{"", "韩|梅"}) {
            input.setText(refused);
            dialog.findViewById(R.id.btn_name_confirm).performClick();
            assertTrue(dialog.isShowing());
            assertEquals("", text(screen, R.id.et_name));
        }
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("韩梅梅");
        dialog.findViewById(R.id.btn_name_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("韩梅梅", text(screen, R.id.et_name));
        // The name is sent to the server as soon as it is confirmed, before the save button is
        // used.
        waitFor(() -> "韩梅梅".equals(server.userInfo(userId).get("userName")));

        screen.findViewById(R.id.my_sex_rv).performClick();
        pick("男");
        screen.findViewById(R.id.my_leg_rv).performClick();
        pick("右");
        screen.findViewById(R.id.my_age_rv).performClick();
        pick("30");
        // The area picker opens later, so the current dialog is remembered and the test waits for
        // a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.my_area_rv).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals("上海市", checked());   // the pickers open at 上海市 / 上海市 / 黄浦区
        // Each choice closes its picker and opens the next level, and the three names end up
        // joined with no separator.
        pick("广东省");
        pick("深圳市");
        pick("南山区");
        assertEquals("男", text(screen, R.id.tv_sex));
        assertEquals("右", text(screen, R.id.tv_hurt_leg));
        assertEquals("30", text(screen, R.id.tv_age));
        assertEquals("广东省深圳市南山区", text(screen, R.id.tv_area));

        // Counting toasts waits for the save reply itself; an earlier toast would still be the
        // latest until the reply arrives.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.tv_right).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = server.userInfo(userId);
        assertEquals("韩梅梅", stored.get("userName"));
        // 男 is stored as gender "1".
        assertEquals("1", stored.get("gender"));
        // The age picker stores a birthday, not an age: picking 30 in year Y gives (Y - 30)-01-01,
        // and reopening turns it back into 30.
        assertEquals((year - 30) + "-01-01", stored.get("birthday"));
        assertEquals("右", stored.get("ill_leg"));
        assertEquals("广东省深圳市南山区", stored.get("district"));

        // A newly built screen must show every saved value.
        PersonInfoActivity reloaded = open();
        assertEquals("韩梅梅", text(reloaded, R.id.et_name));
        assertEquals("男", text(reloaded, R.id.tv_sex));
        assertEquals("30", text(reloaded, R.id.tv_age));
        assertEquals("右", text(reloaded, R.id.tv_hurt_leg));
        assertEquals("广东省深圳市南山区", text(reloaded, R.id.tv_area));

        // Two loading overlays shown before one dismiss leave none behind.
        reloaded.showLoading("正在保存个人信息");
        // Two overlays are stacked on purpose, so the single dismiss below has to clear both.
        reloaded.showLoading("正在保存个人信息");
        reloaded.dismissLoading();
        // An overlay would be a WaitLayout child of the content view, and none may remain.
        ViewGroup content = (ViewGroup) reloaded.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof WaitLayout);
        }
    }

    @Test
    public void galleryAvatarIsCroppedSavedUploadedFetchedBackAndCached() {
        seedProfile();
        // Storage is reported as mounted, so the cropped image can be written to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfoActivity screen = open();
        // A denied storage permission is not asked for again.
        screen.findViewById(R.id.my_pic_rv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The denial does not trigger a new permission request.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // Consumes the permission-request start, so the next poll returns the gallery intent.
        shadowOf(screen).getNextStartedActivityForResult();   // the permission request itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        screen.findViewById(R.id.my_pic_rv).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.tv_getPic).performClick();
        assertFalse(choose.isShowing());
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Hands the gallery result to the screen as if the user had picked this image.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked for the picked image's Uri.
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in the data extra.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The crop is written once to the external storage root, under an IMG_ name with an
        // eight-digit and a six-digit stamp.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);
        final PreferenceStore prefs = PreferenceStore.getInstance();
        // Upload and caching finish later; the test waits until the entry keyed by the user id is
        // written.
        waitFor(() -> !prefs.getStringValue(userId).isEmpty());
        String head = prefs.getStringValue("head");
        // The entry keyed by the user id holds the name, then '|', then the Base64 JPEG that is
        // also stored under head.
        assertEquals("李雷|" + head, prefs.getStringValue(userId));
        // The server's head_url ends with the saved file's name, so that file is the one uploaded.
        assertTrue(server.userInfo(userId).get("head_url").endsWith(saved[0].getName()));
        byte[] jpeg = Base64.decode(head, Base64.DEFAULT);
        // The cached JPEG decodes back to the crop's 250-pixel width.
        assertEquals(250, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(250, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.my_pic)).getDrawable()).getBitmap().getWidth());

        // MineFragment is hosted in a plain FragmentActivity and must still show the cached name
        // and photo.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        assertEquals("李雷", ((TextView) host.findViewById(R.id.user_name)).getText().toString());
        ImageView photo = (ImageView) host.findViewById(R.id.user_photo);
        assertEquals(250, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    /** The mended branch: with no avatar cached, the profile's head_url is fetched and cached. */
    @Test
    public void profileAvatarIsFetchedWhenNoneIsCached() throws Exception {
        seedProfile();
        // A 60 × 40 PNG in the app cache dir is uploaded straight through the service before the
        // screen opens.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final boolean[] uploaded = new boolean[1];
        new UserServiceImpl().uploadUserAvatar(RuntimeEnvironment.getApplication(), userId, file, "a.png",
                new RequestCallback() {
                    @Override
                    public void onRequestComplete(BaseResult result) {
                        uploaded[0] = result.isResultOk();
                    }
                });
        waitFor(() -> uploaded[0]);

        final PersonInfoActivity screen = open();
        final PreferenceStore prefs = PreferenceStore.getInstance();
        // With no avatar cached, the screen fetches the head_url image and writes the name|head
        // entry.
        waitFor(() -> !prefs.getStringValue(userId).isEmpty());
        assertEquals("李雷|" + prefs.getStringValue("head"), prefs.getStringValue(userId));
        // A width of 60 shows that the displayed image is the uploaded one.
        assertEquals(60, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.my_pic)).getDrawable()).getBitmap().getWidth());
    }

    private PersonInfoActivity open() {
        final PersonInfoActivity screen = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // tv_right turning visible is taken as the sign that the profile has loaded.
        waitFor(() -> screen.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Taps the item of the open picker whose text is given. */
    private static void pick(String item) {
        // Looks up the item by its text in the latest list dialog, clicks it, runs queued work and
        // expects the picker to close; an absent item fails the test.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = picker.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                shadowOf(picker).clickOnItem(i);
                shadowOf(getMainLooper()).idle();
                assertFalse(picker.isShowing());
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static String checked() {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the item at the list's checked position, which is the picker's preselected
        // value.
        return (String) picker.getListView().getAdapter().getItem(picker.getListView().getCheckedItemPosition());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
