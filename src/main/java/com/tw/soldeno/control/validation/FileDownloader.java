/*
 * Downloads a URL into a directory under external storage and reports progress, success or failure
 * to a DownloadListener. get() returns one shared instance, whose single OkHttpClient serves every
 * download. download() enqueues the request, so it returns at once and all listener calls arrive
 * later on OkHttp's background thread, not the caller's. The response body is streamed in 2 KB
 * chunks to a file named after the last URL segment. Progress is reported after each chunk is
 * written.
 */
package com.tw.soldeno.control.validation;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能：下载文件
 */
public class FileDownloader {

    private final OkHttpClient client;

    /**
     * Created on the first get() call and reused afterwards.
     */
    private static FileDownloader instance;

    private FileDownloader() {

        client = new OkHttpClient();
    }


    /**
     * Resolves path against the external storage root and returns the absolute path that the
     * download is saved under.
     */
    private String createStorageDir(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    private String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static FileDownloader get() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(final String url, final String dirName, final DownloadListener listener) {

        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               // Network-level failure: no response arrived, so nothing was written.
               listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        // An error page is not the file: nothing is saved.
                        listener.onDownloadFailed();
                        return;
                    }
                    // 储存下载文件的目录
                    String savePath = createStorageDir(dirName);
                    // OkHttp reports -1 when the server sends no length.
                    long total = response.body().contentLength();
                    File file = new File(savePath, fileNameFromUrl(url));
                    // An existing file with the same name is overwritten.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Without a content length (total -1) no percent is known, so 0 is reported.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        listener.onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    // Any exception in creating the directory, reading or writing is reported
                    // through onDownloadFailed.
                    listener.onDownloadFailed();
                } finally {
                    // Both streams are closed independently, so a failure closing one still lets
                    // the other close. Close errors are ignored because the outcome was already
                    // reported.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * onDownloading calls always come before the final onDownloadSuccess or onDownloadFailed call.
     */
    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
