/*
 * Wraps Toast.makeText with LENGTH_SHORT, so every message shown through it uses the same brief
 * duration.
 */
package com.lanrerix.ring.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; callers off the main thread post to it first.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
