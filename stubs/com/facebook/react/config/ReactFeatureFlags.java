// Stand-in for React Native's ReactFeatureFlags: switches the host sets; the stand-in reads none.
package com.facebook.react.config;

public class ReactFeatureFlags {
    public static boolean useArrayNativeAccessor = false;
    public static boolean useMapNativeAccessor = false;
}
