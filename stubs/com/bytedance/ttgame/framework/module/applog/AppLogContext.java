// Stand-in for the game SDK host's app log context: the device id (system property gsdk.device.id, else one per process).
package com.bytedance.ttgame.framework.module.applog;

import java.util.UUID;

public class AppLogContext {
    private static final AppLogContext sInstance = new AppLogContext();

    private final String serverDeviceId = System.getProperty("gsdk.device.id", UUID.randomUUID().toString());

    public static AppLogContext getInstance() {
        return sInstance;
    }

    public String getServerDeviceId() {
        return serverDeviceId;
    }
}
