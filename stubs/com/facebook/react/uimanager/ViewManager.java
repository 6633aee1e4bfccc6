// Stand-in for React Native's ViewManager: a native view type offered to JavaScript; nothing is rendered.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
