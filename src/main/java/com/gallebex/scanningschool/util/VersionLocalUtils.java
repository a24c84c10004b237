/*
 * Reads this app's versionName from the package manager.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionLocalUtils {

    //本地版本名（清单中的 versionName）
    public static String getVersionName(Context context) {
        // Returned as an empty string if looking up the app's own package fails; the error is only
        // printed.
        String versionName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
