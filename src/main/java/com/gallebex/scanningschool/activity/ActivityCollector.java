/*
 * Static helpers shared by all pages. BaseActivity keeps the list of live activities up to date so
 * that finishAll can close them; the class also clears the saved login and percent-encodes
 * non-ASCII characters in URLs.
 */
package com.gallebex.scanningschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器：记录所有打开的 BaseActivity，可一次全部关闭。
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //销毁所有活动
    public static void finishAll() {
        // Loops over a copy so that removeActivity calls made during the loop cannot change the
        // list being iterated. Pages that are already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    //删除保存的登录信息（SplashActivity 下次启动时不再自动登录）
    public static void deletePass(Context context) {
        SharedPreferences sp_login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cleared login is stored before the caller goes on.
        sp_login.edit().clear().commit();
    }

    //把地址中的中文等非 ASCII 字符按 UTF-8 编码，其余字符不变
    public static String toBrowserCode(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < url.length()) {
            int codePoint = url.codePointAt(i);
            int count = Character.charCount(codePoint);
            // Only code points above 0x7f are encoded, and charCount keeps a surrogate pair
            // together. For example, "a/中" becomes "a/%E4%B8%AD".
            if (codePoint > 0x7f) {
                try {
                    sb.append(URLEncoder.encode(url.substring(i, i + count), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, that character is left out of the result.
                    e.printStackTrace();
                }
            } else {
                sb.append((char) codePoint);
            }
            i += count;
        }
        return sb.toString();
    }
}
