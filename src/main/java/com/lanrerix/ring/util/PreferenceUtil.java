/*
 * Reads and writes single values in one private SharedPreferences file. The typed setter is chosen
 * from the value's runtime type, and reads come back as plain Objects that callers cast or
 * convert.
 */
package com.lanrerix.ring.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of any stored type in the "rwl_sp" preferences, the file the ring list and the services
 * use too.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "rwl_sp";

    /**
     * The stored value, of whatever type it was stored with, or defaultValue when the key is absent.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        // getAll keeps each value's stored type, so a key written as a String reads back as a
        // String even when defaultValue has another type.
        Object value = preferences(context).getAll().get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Stores a Boolean, Integer, Long or Float as that type, anything else as its text.
     */
    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value also lands here and is stored as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so a read right after sees the value, at the cost of disk
        // I/O on the calling thread.
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
