package com.tw.soldeno.view.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.soldeno.AppTest;
import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.view.activity.AboutUsActivity;
import com.tw.soldeno.view.activity.DisclaimerActivity;
import com.tw.soldeno.view.activity.FeedbackActivity;
import com.tw.soldeno.view.activity.HistroyDataActivity;
import com.tw.soldeno.view.activity.MyDeviceActivity;
import com.tw.soldeno.view.activity.PersonInfoActivity;
import com.tw.soldeno.view.activity.UserAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {

    @Test
    public void showsCachedNameAndAvatarOrPlaceholdersAndEachRowOpensItsScreen() {
        PreferenceStore.getInstance().setStringValue("account_id", "u1");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(getMainLooper()).idle();

        assertEquals("暂无", ((TextView) host.findViewById(R.id.user_name)).getText().toString());
        ImageView photo = (ImageView) host.findViewById(R.id.user_photo);
        assertEquals(R.drawable.information_pic_pic, shadowOf(photo.getDrawable()).getCreatedFromResId());

        int[] rows = {R.id.history_data, R.id.user_account, R.id.my_device, R.id.feed_back,
                R.id.task_statement, R.id.about_us, R.id.user_photo};
        Class<?>[] screens = {HistroyDataActivity.class, UserAccountActivity.class, MyDeviceActivity.class,
                FeedbackActivity.class, DisclaimerActivity.class, AboutUsActivity.class, PersonInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // Back from a screen that cached "name|base64": the fragment shows both.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PreferenceStore.getInstance().setStringValue("u1", "李雷|" + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        controller.pause().resume();

        assertEquals("李雷", ((TextView) host.findViewById(R.id.user_name)).getText().toString());
        Drawable shown = photo.getDrawable();
        assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) shown).getBitmap().getHeight());

        // Another account with no record of its own shows the placeholders again.
        PreferenceStore.getInstance().setStringValue("account_id", "u2");
        controller.pause().resume();
        assertEquals("暂无", ((TextView) host.findViewById(R.id.user_name)).getText().toString());
        assertEquals(R.drawable.information_pic_pic, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }
}
