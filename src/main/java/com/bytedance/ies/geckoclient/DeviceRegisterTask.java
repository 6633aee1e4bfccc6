/*
 * Runnable that posts one device registration through Api and only logs a failure, with no result
 * or callback for the caller.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.network.Api;

public class DeviceRegisterTask implements Runnable {
    private final Api mApi;

    public DeviceRegisterTask(Api api) {
        mApi = api;
    }

    @Override
    public void run() {
        try {
            mApi.registerDevice();
        } catch (Exception e) {
            GLog.e("register device failed: " + e.getMessage());
        }
    }
}
