// Stand-in for React Native's JavaOnlyMap: the maps of the stand-in, backed by a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> mValues = new HashMap<>();

    JavaOnlyMap(Map<String, Object> values) {
        if (values != null) {
            mValues.putAll(values);
        }
    }

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = mValues.get(name);
        // Wraps a nested plain Map; React Native's JavaOnlyMap would fail casting it.
        if (value instanceof Map) {
            return new JavaOnlyMap((Map<String, Object>) value);
        }
        return (ReadableMap) value;
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return map;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
