// Stand-in for React Native's NativeModuleCallExceptionHandler: receives the errors of a React instance.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}
