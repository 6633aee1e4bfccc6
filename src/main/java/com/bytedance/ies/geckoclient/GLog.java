/*
 * Logging wrapper under one tag. Debug messages are dropped until debug() sets a static flag that
 * nothing here clears, while errors always log.
 */
package com.bytedance.ies.geckoclient;

import android.util.Log;

public class GLog {
    private static final String TAG = "GeckoClient";
    private static boolean sDebug = false;

    public static void debug() {
        sDebug = true;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
