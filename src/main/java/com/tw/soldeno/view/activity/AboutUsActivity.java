/*
 * Shows the installed app's version and, when the update row is tapped, asks the server through
 * UserApi.checkAppVersion for the latest version and its download URL. If the two versions differ,
 * a confirm dialog opens; confirming checks storage permission, possibly going through the
 * permission callback first, and then starts FileDownloader. Download progress, success and
 * failure reach downloadHandler as messages with arg1 codes 1, 2 and 3. On success the APK's
 * package name and signatures are checked against this app, the system installer is launched and
 * the process is killed. The downloadUrl field links these steps: it is set from the version reply
 * and read by every later step.
 */
package com.tw.soldeno.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.soldeno.R;
import com.tw.soldeno.control.manger.UserApi;
import com.tw.soldeno.control.manger.RequestCallback;
import com.tw.soldeno.control.manger.account.UserServiceImpl;
import com.tw.soldeno.control.manger.model.BaseResult;
import com.tw.soldeno.control.manger.model.LoginResult;
import com.tw.soldeno.control.validation.FileDownloader;
import com.tw.soldeno.view.SoldeNoBaseActivity;
import com.tw.soldeno.view.customview.ConfirmDialog;
import com.tw.soldeno.view.customview.DownloadProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class AboutUsActivity extends SoldeNoBaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout systemUpdateLayout;
    private TextView versionNameView;// 版本名称
    private TextView versionNameTextView;
    private UserApi serverManager;
    private String currentVersion;// 当前版本
    /**
     * Set from the version-check reply, then read again after the permission prompt and when
     * locating the downloaded file.
     */
    private String downloadUrl; // 安装包下载路径
    private Handler mainHandler;
    /**
     * Stays null until the first progress message creates it.
     */
    private DownloadProgressDialog progressDialog;
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches, but only the write permission is checked before
     * downloading.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Handles download listener events on the thread that constructed the activity. When arg1 is
     * 1, obj carries the percent as an Integer; 2 means finished and 3 means failed.
     */
    Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                int loadProgress = (Integer) msg.obj;
                // The first progress message creates the dialog, so the next check also passes for
                // that same message. For example, progress 42 sets the title to "42%" and the bar
                // to 42.
                if (progressDialog == null) {
                    showProgressDialog(loadProgress);
                }
                if (progressDialog != null) {
                    progressDialog.getTvTitle().setText(loadProgress + "%");
                    progressDialog.getMyBar().setProgress(loadProgress);
                }
            } else if (msg.arg1 == 2) {
                onDownloadFinished();
            } else if (msg.arg1 == 3) {
                // A failure that comes before any progress message finds no dialog to dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("下载失败");
            }
        }
    };

    private void showProgressDialog(int loadProgress) {
        progressDialog = new DownloadProgressDialog(this, loadProgress);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
        mainHandler = new Handler();
        serverManager = new UserServiceImpl();
    }

    private void initViews() {
        backButton = (ImageButton) $(R.id.img_btn_back);
        titleView = (TextView) $(R.id.tv_title);
        systemUpdateLayout = (RelativeLayout) $(R.id.system_update);
        versionNameView = (TextView) $(R.id.version_name);
        versionNameTextView = (TextView) $(R.id.version_name_tv);
        titleView.setText("关于");
        // The installed versionName, which is compared with the server's version string and shown
        // in the update dialog.
        currentVersion = getPackageInfo(this).versionName;
        versionNameView.setText("" + currentVersion);
        versionNameTextView.setText("" + currentVersion);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        systemUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is dismissed in the callback whatever the result; a result
                // that is not OK shows nothing more.
                showLoadingDialog("正在检测版本");
                serverManager.checkAppVersion(AboutUsActivity.this, currentVersion, new RequestCallback() {

                    @Override
                    public void onRequestComplete(BaseResult result) {
                        dismissLoadingDialog();
                        if (result.isResultOk()) {
                            // The result is cast to LoginResult, so the reply to this request must
                            // be of that type.
                            String newVersion = ((LoginResult) result).getresultData().getApp_version();
                            downloadUrl = ((LoginResult) result).getresultData().getUrl();
                            // This is plain string equality, so any difference counts as an
                            // update: current "1.2.0" against server "1.1.9" still offers the
                            // download.
                            if (newVersion.equals(currentVersion)) {
                                showToast("已是最新版本");
                            } else {
                                showUpdateDialog(newVersion);
                            }

                        }
                    }
                });
            }
        });
    }

    private void showUpdateDialog(String newVersion) {
        ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(
                AboutUsActivity.this);
        builder.setMessage("当前版本：" + currentVersion + ","
                + "发现新版本：" + newVersion + ",是否更新？");
        builder.setTitle("软件更新");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        downloadWithPermission(downloadUrl);
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Without the write permission, a request is made and the download resumes from
     * onRequestPermissionsResult; with the permission, the download starts at once.
     */
    private void downloadWithPermission(String downloadUrl) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        } else {
            downloadApk(downloadUrl);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted permission goes on to the download; a denial is not asked again.
        if (requestCode == 1 && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Calling downloadWithPermission again re-checks the permission, which now passes, and
            // calls downloadApk with the stored URL.
            downloadWithPermission(downloadUrl);
        }
    }

    /**
     * Resolves dirName under external storage. mkdirs returns false when the directory already
     * exists, which is the usual case after the first download; createNewFile then finds the
     * existing entry and returns false, and the same path is returned either way.
     */
    private String createDownloadDir(String dirName) throws IOException {
        File autoDir = new File(Environment.getExternalStorageDirectory(),
                dirName);
        boolean success = autoDir.mkdirs();
        if (!success) {
            autoDir.createNewFile();
        }
        return autoDir.getAbsolutePath();
    }


    private void installApk() {
        try {
            // Looks in the same "download" directory name that downloadApk passes to
            // FileDownloader, using the last segment of downloadUrl as the file name.
            String filePath = createDownloadDir("download");
            File file = new File(filePath, getFileName(downloadUrl));
            if (!isSignedLikeThisApp(file)) {
                showToast("安装包校验失败");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            // 安装之后 干掉自己
            Process.killProcess(Process.myPid());
        } catch (IOException e) {
            // An IOException while preparing the directory skips the install; only a stack trace
            // is printed.
            e.printStackTrace();
        }
    }


    /**
     * The listener callbacks only post messages to downloadHandler, so all dialog and toast work
     * happens in its handleMessage.
     */
    private void downloadApk(final String downloadUrl) {
        FileDownloader.get().download(downloadUrl,
                "download", new FileDownloader.DownloadListener() {
                    @Override
                    public void onDownloading(int progress) {
                        Message m = downloadHandler.obtainMessage();
                        m.obj = progress;
                        m.arg1 = 1;
                        downloadHandler.sendMessage(m);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        // 安装
                        Message m = downloadHandler.obtainMessage();
                        m.arg1 = 2;
                        downloadHandler.sendMessage(m);
                    }

                    @Override
                    public void onDownloadFailed() {
                        Message m = downloadHandler.obtainMessage();
                        m.arg1 = 3;
                        downloadHandler.sendMessage(m);
                    }
                });
    }

    /**
     * Returns true only when the archive parses, names this app's package and carries the same set
     * of signatures as the installed app. Because sets are compared, order does not matter:
     * installed {A} against archive {A} passes, while archive {A, B} fails. A missing installed
     * package or null installed signatures also give false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes everything after the last slash: "a/b/app.apk" gives "app.apk". With no slash,
     * lastIndexOf returns -1 and the whole string comes back; a trailing slash gives an empty
     * name.
     */
    private String getFileName(String downloadUrl) {
        int slashIndex = downloadUrl.lastIndexOf("/");
        String fileName = downloadUrl.substring(slashIndex + 1);
        return fileName;
    }


    /**
     * Called from downloadHandler on success; posting to mainHandler runs the dismiss and the
     * install after the current message is done.
     */
    void onDownloadFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                installApk();
            }
        });
    }

    /**
     * 获取应用中的版本信息：versionCode和versionName
     */
    public PackageInfo getPackageInfo(Context context) {
        // Returns null if the lookup throws, since every exception is caught and not only
        // NameNotFoundException.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
