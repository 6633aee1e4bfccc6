// Stand-in for the game SDK host's SDK monitor: logs what it gets.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import android.util.Log;

import org.json.JSONObject;

public class SdkMonitorManager {
    public static final SdkMonitorManager INSTANCE = new SdkMonitorManager();
    private static final String TAG = "SdkMonitorManager";

    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        Log.i(TAG, "monitorEvent " + serviceName + " category=" + category + " metric=" + metric + " extra=" + extra);
    }

    public void monitorCommonLog(String logType, JSONObject log) {
        Log.i(TAG, "monitorCommonLog " + logType + " " + log);
    }
}
