/*
 * Wraps one shared Gson; fromJson takes a plain Class, so it cannot restore a generic type such as
 * a list's element type.
 */
package com.gallebex.scanningschool.util;

import com.google.gson.Gson;

public class JSONUtil {

    private static Gson gson = new Gson();

    //对象转成 JSON 字符串
    public static String toJSON(Object object) {
        return gson.toJson(object);
    }

    //JSON 字符串转成对象
    public static <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }
}
