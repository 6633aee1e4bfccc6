/*
 * Integer codes for the Gecko service and its update and clear methods, with checks that tell
 * whether a received id is one of them.
 */
package com.bytedance.ies.geckoclient.util;

public class GeckoWsHelper {
    public static final int SERVICE_GECKO = 1;
    public static final int METHOD_UPDATE = 1;
    public static final int METHOD_CLEAR = 2;

    public static boolean isGeckoMethodId(int methodId) {
        return methodId == METHOD_UPDATE || methodId == METHOD_CLEAR;
    }

    public static boolean isGeckoServiceType(int service) {
        return service == SERVICE_GECKO;
    }
}
