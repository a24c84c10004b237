/*
 * Starts an image pick from the calling activity.
 */
package com.gallebex.scanningschool.util.View;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 从相册选取图片。结果回到 onActivityResult，请求码为 REQUEST_PICK，返回的 Uri 是媒体库中的图片
 * （可按 MediaStore.Images.Media.DATA 查出文件路径）。
 */
public class Crop {

    public static final int REQUEST_PICK = 9162;

    public static void pickImage(Activity activity) {
        // ACTION_PICK on the external images collection limits the choice to images in shared
        // storage.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }
}
