/*
 * Keeps the signed-in user, stored as JSON, and a login token in preferences through
 * PreferencesUtils, under the keys user_json and token.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.text.TextUtils;

import com.gallebex.scanningschool.bean.User;

public class UserLocalData {

    //存储用户信息
    public static void putUser(Context context, User user){
        String user_json = JSONUtil.toJSON(user);
        PreferencesUtils.putString(context, "user_json", user_json);
    }
    //存储登录token
    public static void putToken(Context context, String token){
        PreferencesUtils.putString(context, "token", token);
    }

    //得到用户信息
    public static User getUser(Context context){
        User user = null;
        String user_json = PreferencesUtils.getString(context, "user_json");
        // An empty string, which clearUser writes, counts as no user, so this returns null instead
        // of parsing it.
        if(!TextUtils.isEmpty(user_json)){
            user = JSONUtil.fromJson(user_json, User.class);
        }
        return user;
    }
    //得到登录token
    public static String getToken(Context context){
        return PreferencesUtils.getString(context, "token");
    }
    //清空用户信息
    public static void clearUser(Context context){
        PreferencesUtils.putString(context, "user_json", "");
    }
    //清空登录Token
    public static void clearToken(Context context){
        // Writes an empty string instead of removing the key, so getToken afterwards returns that
        // empty string.
        PreferencesUtils.putString(context, "token", "");
    }


}
