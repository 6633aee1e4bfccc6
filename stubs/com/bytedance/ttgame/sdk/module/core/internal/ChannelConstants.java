// Stand-in for the game SDK host's channel constants: the backend address setting.
package com.bytedance.ttgame.sdk.module.core.internal;

public class ChannelConstants {
    public static String GSDK_SERVER_URL = System.getProperty("gsdk.server.url", "http://localhost:8090/");
}
