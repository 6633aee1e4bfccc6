// Stand-in for the analytics network helper: the host's common request parameters.
package com.ss.android.common.applog;

import android.os.Build;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.util.Map;

public class NetUtil {
    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        SdkConfig config = SdkCoreData.getInstance().getConfig();
        if (config != null) {
            params.put("aid", config.appId);
            params.put("channel", config.getChannelOp());
        }
        if (SdkCoreData.getInstance().getAppContext() != null) {
            params.put("package", SdkCoreData.getInstance().getAppContext().getPackageName());
        }
        params.put("device_id", TeaAgent.getServerDeviceId());
        params.put("device_platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_brand", Build.BRAND);
        params.put("device_type", Build.MODEL);
    }
}
