/*
 * Sets up process-wide state once at app start: it initializes xUtils and stores the external
 * storage root path in a static field.
 */
package com.gallebex.scanningschool;

import android.app.Application;
import android.os.Environment;

import org.xutils.x;

public class ContantsApplication extends Application {

    //外部存储根目录，扫描的图片放在其下的 Scanning 目录
    public static String EXTERNALSTORAGEDIR;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化 xUtils
        x.Ext.init(this);
        // The field is null until this onCreate has run.
        EXTERNALSTORAGEDIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
