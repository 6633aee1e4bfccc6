// Stand-in for React Native's WritableMap: a map that native code hands to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
}
