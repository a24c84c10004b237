/*
 * Shows text in a short toast; both network callbacks use it for their failure message.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    //短时间显示一条提示
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
