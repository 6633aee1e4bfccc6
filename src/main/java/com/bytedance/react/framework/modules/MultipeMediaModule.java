/*
 * React Native module registered as MultipeMediaModule. Beyond its name, it adds nothing to the
 * base class.
 */
package com.bytedance.react.framework.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import javax.annotation.Nonnull;

@ReactModule(name = MultipeMediaModule.MODULE_NAME)
public class MultipeMediaModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MultipeMediaModule";

    public MultipeMediaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // The returned name must match the @ReactModule annotation, so both use MODULE_NAME.
        return MODULE_NAME;
    }
}
