// Stand-in for React Native's FrescoModule: the image pipeline's set-up and memory cache; the stand-in caches no images.
package com.facebook.react.modules.fresco;

import android.content.Context;
import android.util.Log;

public class FrescoModule {
    private static final String TAG = "FrescoModule";
    private static boolean sHasBeenInitialized = false;

    public static void initFresco(Context context) {
        sHasBeenInitialized = true;
        Log.i(TAG, "initFresco");
    }

    public static void clearMemoryCache() {
        if (!sHasBeenInitialized) {
            throw new IllegalStateException("Fresco has not been initialized");
        }
        Log.i(TAG, "clearMemoryCache");
    }
}
