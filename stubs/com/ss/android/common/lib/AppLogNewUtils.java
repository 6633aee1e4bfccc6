// Stand-in for the analytics event API: logs what it gets.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    private static final String TAG = "AppLogNewUtils";

    public static void onEventV3(String eventName, JSONObject params) {
        Log.i(TAG, "onEventV3 " + eventName + " " + params);
    }
}
