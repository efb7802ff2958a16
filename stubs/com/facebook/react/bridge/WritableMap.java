/*
 * Stand-in for React Native's bridge, the host that loads this module: React Native's own
 * artifact needs its Android JNI libraries and cannot run on a plain JVM.
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** The values a module hands to JavaScript, keyed by name, in the order they were put. */
public class WritableMap {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public int getInt(String name) {
        return (Integer) mValues.get(name);
    }

    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
