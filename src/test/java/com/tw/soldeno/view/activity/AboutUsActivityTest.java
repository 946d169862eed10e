/*
 * Exercises the about screen's update flow against the in-process server. It covers the version
 * shown, the toast when there is nothing newer, and the confirm dialog when there is. It also
 * covers the download with its progress dialog and the storage permission request. Finally it
 * checks the outcomes when the downloaded package fails its check or the package is missing. Both
 * tests rely on AccountScreenTestBase having reset the server first.
 */
package com.tw.soldeno.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.view.customview.ConfirmDialog;
import com.tw.soldeno.view.customview.DownloadProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends AccountScreenTestBase {

    @Test
    public void showsVersionChecksForUpdateDownloadsAndRefusesAnUnsignedPackage() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());

        // clickAndWait returns once a toast appears, here the one saying the app is up to date.
        clickAndWait(screen, R.id.system_update);
        assertEquals("已是最新版本", latestToast());

        // Raising the server's version above the app's 1.0.0 makes the next check offer an update.
        server.setAppVersion("1.0.1");
        // Granting storage access first lets the confirm button start the download without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain click is used because the result is a dialog, not a toast or a finished screen,
        // so the wait is on the dialog instead.
        click(screen, R.id.system_update);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("当前版本：1.0.0,发现新版本：1.0.1,是否更新？",
                ((TextView) update.findViewById(R.id.message)).getText().toString());

        ((Button) update.findViewById(R.id.positiveButton)).performClick();
        // The package downloads but fails its check. The progress dialog therefore reads 100% yet
        // is no longer showing, and no further activity is started.
        waitFor(() -> "安装包校验失败".equals(latestToast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertEquals("100%", ((DownloadProgressDialog) progress).getTvTitle().getText().toString());
        assertFalse(progress.isShowing());
        // Exactly one non-empty file under download shows the package was written before the check
        // refused it.
        File[] downloaded = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
        assertEquals(1, downloaded.length);
        assertTrue(downloaded[0].length() > 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDeniedPermissionIsNotAskedAgainAndAMissingPackageFailsTheDownload() {
        // Set before the screen is built, so the first check offers 1.0.1.
        server.setAppVersion("1.0.1");
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        click(screen, R.id.system_update);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The server moves on to 1.0.2, so the offered 1.0.1 package answers 404.
        server.setAppVersion("1.0.2");
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton)).performClick();
        // Keeps the request the confirm button made, to prove later that a denial does not lead to
        // a new request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The denial is delivered by hand, because Robolectric does not answer permission requests
        // by itself.
        screen.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means the activity asked for nothing new after the denial.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());

        // Grants the permissions on the application as well, so any later permission check agrees
        // with the granted result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "下载失败".equals(latestToast()));
        File[] downloaded = new File(Environment.getExternalStorageDirectory(), "download").listFiles();
        // Null covers a download directory that was never created, and zero covers one left empty,
        // so a failed download leaves no file either way.
        assertTrue(downloaded == null || downloaded.length == 0);
    }
}
