/*
 * Loads a native library by name and turns any Throwable, such as an unsatisfied link, into a
 * logged error and a false return.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;

public class SafeLibraryLoader {

    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            GLog.e("load library " + name + " failed: " + e);
            return false;
        }
    }
}
