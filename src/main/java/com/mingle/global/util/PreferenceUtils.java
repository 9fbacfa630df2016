/*
 * Reads and writes single values in one private SharedPreferences file, opened by the same name in
 * every method. Writers return silently when context is null and save synchronously with commit(),
 * while readers and clear() dereference context directly, so a null context throws
 * NullPointerException there. clear() wipes every key in the file and saves asynchronously with
 * apply().
 */
package com.mingle.global.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * A null value removes the key. commit() blocks until the write is saved, so callers on the
     * main thread wait on disk I/O.
     */
    public static void putString(Context context, String key, String value) {
        if (context != null)
            context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putBoolean(Context context, String key, boolean value){
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Reading a key stored with another type, such as getBoolean on a key written by putInt,
     * throws ClassCastException; the same holds for the other getters.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {

        return context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    /**
     * Returns null when the key is absent; getStringOrDefault takes another fallback.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * apply() updates memory at once and writes to disk in the background, unlike the commit()
     * used by the writers above.
     */
    public static void clear(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("com.mingle.global.private_preference", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

}
