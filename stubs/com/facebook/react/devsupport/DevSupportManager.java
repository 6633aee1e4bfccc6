// Stand-in for React Native's DevSupportManager: the developer action of reloading the bundle.
package com.facebook.react.devsupport;

public interface DevSupportManager {
    void handleReloadJS();
}
