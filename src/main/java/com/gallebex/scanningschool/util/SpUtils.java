/*
 * Every method opens the file named SP_NAME, also used by PreferencesUtils, and writes with apply,
 * which saves to disk in the background. One Gson instance turns maps and lists into the JSON text
 * stored under a key.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 统计数据的本地保存。列表和 Map 以 JSON 字符串保存，读出时还原成原来的元素类型。
 */
public class SpUtils {

    public static final String SP_NAME = "config";

    private static Gson gson = new Gson();

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    //没有保存过时返回 -1
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key; use the overload with another
        // default where -1 is a real value.
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putHashMap(Context context, String key, HashMap<String, Integer> map) {
        getSp(context).edit().putString(key, gson.toJson(map)).apply();
    }

    //没有保存过时返回 null
    public static HashMap<String, Integer> getHashMap(Context context, String key) {
        String json = getSp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // For stored text {"a":3}, the TypeToken yields a=3 as an Integer, where a plain HashMap
        // class would give the Double 3.0.
        return gson.fromJson(json, new TypeToken<HashMap<String, Integer>>() {}.getType());
    }

    /**
     * Lists are stored as JSON arrays under the key, for example [1,2].
     */
    public static void putIntList(Context context, String key, List<Integer> list) {
        getSp(context).edit().putString(key, gson.toJson(list)).apply();
    }

    public static void putStringList(Context context, String key, List<String> list) {
        getSp(context).edit().putString(key, gson.toJson(list)).apply();
    }

    public static void putLongList(Context context, String key, List<Long> list) {
        getSp(context).edit().putString(key, gson.toJson(list)).apply();
    }

    //没有保存过时返回空列表
    public static List<Long> getLongList(Context context, String key) {
        String json = getSp(context).getString(key, null);
        if (json == null) {
            // A fresh empty list each time, so a caller may add to it and save it back with
            // putLongList.
            return new ArrayList<>();
        }
        // Stored text [5,7] comes back as Long values 5 and 7 in an ArrayList.
        return gson.fromJson(json, new TypeToken<ArrayList<Long>>() {}.getType());
    }
}
