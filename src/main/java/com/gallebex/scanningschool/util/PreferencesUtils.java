/*
 * Each call opens the shared file by name and writes with apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单值的本地保存，与 SpUtils 用同一个 SharedPreferences 文件。
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = SpUtils.SP_NAME;

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    //没有保存过时返回 null
    public static String getString(Context context, String key) {
        // A key saved under another type, for example through putInt, makes getString throw
        // ClassCastException.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }
}
