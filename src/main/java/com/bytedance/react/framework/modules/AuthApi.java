/*
 * React Native module registered under the name AuthApi. It adds no methods of its own to the base
 * class.
 */
package com.bytedance.react.framework.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import javax.annotation.Nonnull;

@ReactModule(name = AuthApi.MODULE_NAME)
public class AuthApi extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "AuthApi";

    public AuthApi(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // This must equal the @ReactModule name, so both read MODULE_NAME.
        return MODULE_NAME;
    }
}
