/*
 * Stand-in for React Native's bridge, the host that loads this module: React Native's own
 * artifact needs its Android JNI libraries and cannot run on a plain JVM.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
