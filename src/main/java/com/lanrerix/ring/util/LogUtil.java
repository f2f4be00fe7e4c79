/*
 * Sends debug messages to logcat, always under the one tag below.
 */
package com.lanrerix.ring.util;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class LogUtil {
    private static final String TAG = "renwoling";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
