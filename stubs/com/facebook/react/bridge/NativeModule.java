// Stand-in for React Native's NativeModule: a native module that JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    boolean canOverrideExistingModule();

    void onCatalystInstanceDestroy();
}
