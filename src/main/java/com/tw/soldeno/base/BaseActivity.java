/*
 * Base activity that creates an ActivityLauncher bound to itself in onCreate and forwards its
 * class-based start helpers to it. The $ helpers look up views and return them typed as the caller
 * expects.
 */
package com.tw.soldeno.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 基类 BaseActivity
 */
public class BaseActivity extends FragmentActivity {

    public ActivityLauncher launcher;

    public <T extends View> T $(int id) {
        // The cast is unchecked, so a view of another type fails with ClassCastException where the
        // result is assigned.
        return (T) this.findViewById(id);
    }

    public <T extends View> T $(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launcher is only set here, so the start helpers below throw NullPointerException if
        // called before onCreate runs.
        launcher = new ActivityLauncher(this);
    }

    // Launch activity
    public void startActivity(Class<?> cls) {
        launcher.startActivity(cls);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        launcher.startActivity(cls, bundle);
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        launcher.startActivityForResult(cls, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        launcher.startActivityForResult(cls, bundle, requestCode);
    }

}
