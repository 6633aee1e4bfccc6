// Stand-in for the analytics agent: the server device id.
package com.ss.android.common.applog;

import com.bytedance.ttgame.framework.module.applog.AppLogContext;

public class TeaAgent {
    public static String getServerDeviceId() {
        return AppLogContext.getInstance().getServerDeviceId();
    }
}
