/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng's analytics service, not served here).
 * The app only reports page views and events; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
