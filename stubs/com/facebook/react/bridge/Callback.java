/*
 * Stand-in for React Native's bridge, the host that loads this module: React Native's own
 * artifact needs its Android JNI libraries and cannot run on a plain JVM.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
