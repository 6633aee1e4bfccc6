/*
 * Runnable that reloads the stored version of each package in a map keyed by channel, then calls
 * the listener once. Unlike CheckUpdateTask it ignores the stored flag and reads the store for
 * every package. The listener is still called when the map is empty.
 */
package com.bytedance.ies.geckoclient;

import com.bytedance.ies.geckoclient.model.GeckoPackage;

import java.util.Map;

public class LocalInfoTask implements Runnable {
    private final LocalInfoHelper mLocalInfoHelper;
    private final Map<String, GeckoPackage> mPackages;
    private final ILocalInfoListener mListener;

    public LocalInfoTask(LocalInfoHelper localInfoHelper, Map<String, GeckoPackage> packages, ILocalInfoListener listener) {
        mLocalInfoHelper = localInfoHelper;
        mPackages = packages;
        mListener = listener;
    }

    @Override
    public void run() {
        for (GeckoPackage geckoPackage : mPackages.values()) {
            mLocalInfoHelper.loadLocalInfo(geckoPackage);
        }
        mListener.onLocalInfoUpdate();
    }
}
