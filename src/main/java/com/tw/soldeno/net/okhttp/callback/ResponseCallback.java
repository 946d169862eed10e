/*
 * Abstract pair of result handlers that RequestCall.execute calls on the main thread, always
 * passing 0 as id.
 */
package com.tw.soldeno.net.okhttp.callback;

import okhttp3.Call;

/**
 * 请求结果回调，两个方法都在主线程调用。
 * A failed call, or an answer whose status is not 2xx, goes to onError; otherwise the body text
 * goes to onResponse.
 */
public abstract class ResponseCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
