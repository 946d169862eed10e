/*
 * Timing rests on one Runnable posted to a Handler: onStartCommand arms it again on each start,
 * the Runnable writes the final value and calls stopSelf, and onDestroy removes it so a destroyed
 * service never writes afterwards.
 */
package com.tw.soldeno.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tw.soldeno.control.PreferenceStore;

/**
 * Counts down after a repair request went through. While it runs, "time_over" holds "未结束" and
 * the help tab refuses another request; when the wait is over it stores "已结束" and stops itself.
 * (The application resets "time_over" at every launch, so a wait cut short by the process ending
 * doesn't carry over.)
 */
public class CountTimeService extends Service {

    /** How long a repair request blocks the next one: 30 minutes. */
    static final long WAIT_MILLIS = 30 * 60 * 1000L;

    private final Handler handler = new Handler();

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            PreferenceStore.getInstance().setStringValue("time_over", "已结束");
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceStore.getInstance().setStringValue("time_over", "未结束");
        // A new start begins the wait again.
        handler.removeCallbacks(timeUp);
        handler.postDelayed(timeUp, WAIT_MILLIS);
        // START_NOT_STICKY: a killed process does not recreate the service, so timeUp never runs
        // and "time_over" keeps "未结束" until something else resets it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeUp);
        super.onDestroy();
    }
}
