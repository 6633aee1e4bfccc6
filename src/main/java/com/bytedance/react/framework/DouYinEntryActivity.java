/*
 * Receives a DouYin authorization result. It parses its launching intent through
 * DouYinAuthManager, hands the result once to the callback set beforehand with setCallback, then
 * finishes at once.
 */
package com.bytedance.react.framework;

import android.app.Activity;
import android.os.Bundle;

import optional.rn.DouYinAuthManager;
import optional.rn.DouYinAuthRequest;

/**
 * 接收抖音授权结果
 */
public class DouYinEntryActivity extends Activity {

    /**
     * Static, so it lasts from when the caller sets it until this activity is created; it must be
     * set before the auth flow starts.
     */
    private static AuthCallback sCallback;

    public static void setCallback(AuthCallback callback) {
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinAuthRequest.Result result = DouYinAuthManager.getAuthApi(this).handleIntent(getIntent());
        // Read into a local and cleared before dispatch, so one result reaches the callback at
        // most once, even if the callback sets a new one.
        AuthCallback callback = sCallback;
        if (result != null && callback != null) {
            sCallback = null;
            if (result.isSuccess()) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(result);
            }
        }
        // Finishes whether or not a result or callback was present, so the activity never stays on
        // screen.
        finish();
    }

    public interface AuthCallback {
        void onSuccess(DouYinAuthRequest.Result result);

        void onFailure(DouYinAuthRequest.Result result);
    }
}
