// Stand-in for React Native's CatalystInstance: the native modules and the loaded bundle of one React instance.
package com.facebook.react.bridge;

import java.util.Map;

public class CatalystInstance {
    private final ReactContext mReactContext;
    private final Map<String, NativeModule> mNativeModules;
    private String mSourceURL;
    private boolean mDestroyed = false;

    public CatalystInstance(ReactContext reactContext, Map<String, NativeModule> nativeModules) {
        mReactContext = reactContext;
        mNativeModules = nativeModules;
    }

    public String getSourceURL() {
        return mSourceURL;
    }

    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    void setSourceURL(String sourceURL) {
        mSourceURL = sourceURL;
    }

    void handleException(Exception e) {
        mReactContext.handleException(e);
    }

    void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (NativeModule module : mNativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }
}
