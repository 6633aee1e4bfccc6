// Stand-in for the game SDK host's core data: the app context, the config, logs and the environment.
package com.bytedance.ttgame.sdk.module.core.internal;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.core.SdkConfig;

import org.json.JSONObject;

public class SdkCoreData {
    private static final String TAG = "SdkCoreData";
    private static final SdkCoreData sInstance = new SdkCoreData();

    public Context appContext;
    private SdkConfig config;

    public static SdkCoreData getInstance() {
        return sInstance;
    }

    public void init(Context context, SdkConfig config) {
        this.appContext = context;
        this.config = config;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void sendLog(String logName, JSONObject params) {
        Log.i(TAG, "sendLog " + logName + " " + params);
    }

    public String getEnv() {
        if (config == null) {
            return "";
        }
        if (config.mIsBoe) {
            return "boe";
        }
        return config.mIsSandBox ? "sandbox" : "online";
    }
}
