/*
 * Forwards log calls to android.util.Log only when they pass one process-wide threshold; the
 * one-argument forms use the tag SoldeNo.
 */
package com.tw.soldeno.util;

import android.util.Log;

/**
 * Writes to android.util.Log; messages below the set level are dropped.
 */
public class Logger {

    private static final String DEFAULT_TAG = "SoldeNo";

    /**
     * Compared with the android.util.Log priority of each call, which goes through when this value
     * is at or below it. It starts at VERBOSE, so everything passes. For example, after
     * setLogLevel(Log.WARN) the d and i calls are dropped while w and e still log.
     */
    private static int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String tag, Throwable tr) {
        // Turns the throwable into its stack-trace text and logs it as an ERROR message, so it
        // obeys the same threshold as the other e calls.
        e(tag, Log.getStackTraceString(tr));
    }
}
