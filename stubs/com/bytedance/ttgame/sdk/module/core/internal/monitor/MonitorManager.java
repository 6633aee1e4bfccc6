// Stand-in for the game SDK host's monitor: logs what it gets.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import android.util.Log;

import org.json.JSONObject;

public class MonitorManager {
    public static final MonitorManager INSTANCE = new MonitorManager();
    private static final String TAG = "MonitorManager";

    public void monitorCommonLog(String logType, JSONObject log) {
        Log.i(TAG, "monitorCommonLog " + logType + " " + log);
    }
}
