/*
 * React Native page that picks its script: a downloaded bundle under the bundle root if one exists
 * for the module, else the copy under the packaged REACT_NAME folder.
 */
package com.bytedance.react.framework;

import com.facebook.react.BaseReactActivity;

import optional.rn.RnConfig;
import optional.rn.ReactNativeLoader;

import java.io.File;

/**
 * RN页面
 */
public class GReactNativeActivity extends BaseReactActivity {

    @Override
    protected String getScriptPath() {
        if (ReactNativeLoader.hasBundleFile(mComponentModule)) {
            // For module m the path is root, then bundle dir, then m, then m plus BUNDLE_SUFFIX.
            return RnConfig.getBundleRootDir() + File.separator + RnConfig.getBundleDir() + File.separator
                    + mComponentModule + File.separator + mComponentModule + RnConfig.BUNDLE_SUFFIX;
        }
        return RnConfig.REACT_NAME + File.separator + mComponentModule + File.separator
                + mComponentModule + RnConfig.BUNDLE_SUFFIX;
    }

    @Override
    public void hideBottomUIMenu() {
        setFullScreen(this, "0");
    }
}
