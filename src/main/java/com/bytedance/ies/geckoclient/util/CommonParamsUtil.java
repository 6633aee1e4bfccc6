/*
 * Static getters for the running platform's SDK level and device brand, both read from
 * android.os.Build.
 */
package com.bytedance.ies.geckoclient.util;

import android.content.Context;
import android.os.Build;

public class CommonParamsUtil {

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
