/*
 * Wraps one lazily created OkHttpClient behind four fluent builders that share url and header
 * handling through RequestBuilder's self-typed generics. Each build() turns the builder's state
 * into an okhttp Request wrapped in a RequestCall; execute enqueues it on the shared client and
 * posts both success and failure back to the main looper through a Handler, so callbacks can touch
 * views directly.
 */
package com.tw.soldeno.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.tw.soldeno.net.okhttp.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求入口：get()、post()、put()、postString() 各返回一个构建器，
 * build() 之后 execute(callback) 异步发出请求，结果回到主线程。
 */
public class HttpRequestFactory {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private static OkHttpClient client;

    /**
     * Synchronized so two first calls at once still create a single client, which every request
     * then shares.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PutBuilder put() {
        return new PutBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * url 和请求头，各构建器共用。
     */
    public abstract static class RequestBuilder<T extends RequestBuilder<T>> {
        protected String url;
        protected Map<String, String> headers;

        /**
         * Casting back to T keeps the subclass type through a chain, so post().url(u).addParams(k,
         * v) compiles because url returns PostFormBuilder.
         */
        @SuppressWarnings("unchecked")
        public T url(String url) {
            this.url = url;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T headers(Map<String, String> headers) {
            // The map is kept by reference and read only in build(), so changes made to it before
            // build() still apply.
            this.headers = headers;
            return (T) this;
        }

        protected Request.Builder newRequest() {
            // url must be set before build(); headers are optional.
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Null values are skipped, and header() replaces rather than adds, so each
                    // name is sent once.
                    if (header.getValue() != null) {
                        builder.header(header.getKey(), header.getValue());
                    }
                }
            }
            return builder;
        }

        public abstract RequestCall build();
    }

    public static class GetBuilder extends RequestBuilder<GetBuilder> {
        @Override
        public RequestCall build() {
            return new RequestCall(newRequest().get().build());
        }
    }

    /**
     * 表单提交；加了文件时改为 multipart/form-data。
     */
    public static class PostFormBuilder extends RequestBuilder<PostFormBuilder> {
        /**
         * LinkedHashMap keeps parameters in the order first added; putting a key again replaces
         * its value in place.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<FileInput> files = new ArrayList<>();

        public PostFormBuilder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public PostFormBuilder addFile(String name, String filename, File file) {
            files.add(new FileInput(name, filename, file));
            return this;
        }

        @Override
        public RequestCall build() {
            RequestBody body;
            // Without files the body is url-encoded form data; null values are dropped in both
            // branches.
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
                body = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        multipart.addFormDataPart(param.getKey(), param.getValue());
                    }
                }
                for (FileInput input : files) {
                    // Example: "a.jpg" gives image/jpeg, while a name the JDK's table doesn't know
                    // falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(input.filename);
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    // The file is read when the request body is written, not here.
                    multipart.addFormDataPart(input.name, input.filename, RequestBody.create(mediaType, input.file));
                }
                body = multipart.build();
            }
            return new RequestCall(newRequest().post(body).build());
        }
    }

    public static class PutBuilder extends RequestBuilder<PutBuilder> {
        private RequestBody requestBody;

        public PutBuilder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        @Override
        public RequestCall build() {
            return new RequestCall(newRequest().put(requestBody).build());
        }
    }

    /**
     * 以字符串为请求体提交，默认 text/plain。
     */
    public static class PostStringBuilder extends RequestBuilder<PostStringBuilder> {
        private String content;
        private MediaType mediaType = TEXT_PLAIN;

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        @Override
        public RequestCall build() {
            // content is encoded with the media type's charset; the default TEXT_PLAIN makes that
            // UTF-8.
            return new RequestCall(newRequest().post(RequestBody.create(mediaType, content)).build());
        }
    }

    /**
     * Holds one addFile call until build() turns it into a multipart part.
     */
    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    /**
     * 一个待发出的请求。
     */
    public static class RequestCall {
        /**
         * Built once; each execute makes a new okhttp Call from it, so the same RequestCall can be
         * sent again.
         */
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * 异步执行；失败或非 2xx 走 onError，成功把响应文本交给 onResponse，都在主线程。
         */
        public void execute(final ResponseCallback callback) {
            // Bound to the main looper, so callbacks reach the main thread whichever thread calls
            // execute.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Transport errors and the ones rethrown from onResponse all arrive
                            // here; the id passed here and to onResponse is always 0.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // A non-2xx status becomes an IOException carrying the code and goes
                        // through onFailure, so callers see it in onError; a 404 gives "request
                        // failed, response code: 404".
                        if (!response.isSuccessful()) {
                            onFailure(call, new IOException("request failed, response code: " + response.code()));
                            return;
                        }
                        // The body is read on okhttp's background thread, and only the finished
                        // string crosses to the main thread.
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body, 0);
                            }
                        });
                    } catch (IOException e) {
                        // A failure part-way through reading the body is reported as an error,
                        // never as a partial response.
                        onFailure(call, e);
                    } finally {
                        // Closes the response on every path, including the early return after a
                        // non-2xx status.
                        response.close();
                    }
                }
            });
        }
    }
}
