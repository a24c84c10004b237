/*
 * Stand-in for com.umeng.socialize.UMShareAPI (Umeng's social sharing service, not served here).
 * No platform app is ever started by the stand-in sharing, so no result comes back to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
