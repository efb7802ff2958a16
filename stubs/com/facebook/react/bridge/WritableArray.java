/*
 * Stand-in for React Native's bridge, the host that loads this module: React Native's own
 * artifact needs its Android JNI libraries and cannot run on a plain JVM.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableArray {
    private final List<WritableMap> mValues = new ArrayList<>();

    public void pushMap(WritableMap map) {
        mValues.add(map);
    }

    public int size() {
        return mValues.size();
    }

    public WritableMap getMap(int index) {
        return mValues.get(index);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
