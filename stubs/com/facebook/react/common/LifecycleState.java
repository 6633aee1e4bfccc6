// Stand-in for React Native's LifecycleState: where a React instance is in its host's lifecycle.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
