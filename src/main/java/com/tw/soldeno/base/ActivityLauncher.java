/*
 * Builds an explicit intent for a target activity class and starts it from the held context,
 * attaching an optional bundle under the "bundle_key" extra. The for-result variants go through
 * BaseActivity so that the result comes back to that activity.
 */
package com.tw.soldeno.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    protected final Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    public void startActivity(Class<?> cls) {
        this.startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtra("bundle_key", bundle);
        }
        context.startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        this.startActivityForResult(cls, null, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        // The context must be a BaseActivity, since it is cast to one to start for a result; any
        // other context throws ClassCastException.
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtra("bundle_key", bundle);
        }
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }
}
