/*
 * Response with a code, and data that holds a mode string and a list of Gecko packages.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class GeckoPackageResponse {
    public int code;
    public GeckoBundle data;

    public static class GeckoBundle {
        public String mode;
        public List<GeckoPackage> packages;
    }
}
