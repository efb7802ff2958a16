/*
 * Stand-in for Tencent's open SDK (not served): only the main-thread handler that exitApp uses.
 */
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
