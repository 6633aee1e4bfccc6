// Stand-in for React Native's Arguments: makes the maps handed to JavaScript.
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap(null);
    }

    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        return new JavaOnlyMap(objects);
    }
}
