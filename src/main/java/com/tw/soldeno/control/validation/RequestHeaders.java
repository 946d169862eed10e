/*
 * Builds the header map sent with API requests: two fixed values, the installed app's version
 * name, and the login token read from PreferenceStore.
 */
package com.tw.soldeno.control.validation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tw.soldeno.control.PreferenceStore;
import com.tw.soldeno.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口公共请求头：应用标识、类型、版本和登录凭证。
 */
public class RequestHeaders {

    private static final String TAG = RequestHeaders.class.getSimpleName();

    public static Map<String, String> setHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("app_id", "zxy");
        headers.put("app_type", "android");
        // If the package lookup fails, app_version is left out of the map and the other headers
        // are still returned.
        try {
            headers.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "setHeaders error.", e);
        }
        // If the store yields null here, newRequest in HttpRequestFactory drops that header rather
        // than sending it.
        headers.put("token", PreferenceStore.getInstance().getStringValue("user_login_token"));
        return headers;
    }
}
