// Stand-in for the game SDK host's build flavor: a setting (system property gsdk.flavor, "cn" by default).
package com.bytedance.ttgame.framework.module.util;

public class FlavorUtilKt {
    public static boolean isCnFlavor() {
        return "cn".equals(System.getProperty("gsdk.flavor", "cn"));
    }
}
