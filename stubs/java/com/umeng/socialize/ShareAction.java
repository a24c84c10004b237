/*
 * Stand-in for com.umeng.socialize.ShareAction (Umeng's social sharing service, not served here).
 * open() shows the share board: a list of the platforms given to setDisplayList. Choosing one
 * "shares" the media there: the link and title handed over go to the log (tag "ShareAction"), and
 * the callback hears onStart and then onResult for that platform, on the main thread. No platform
 * app exists here, so every share succeeds.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {

    private final Activity activity;
    private UMVideo media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMVideo video) {
        this.media = video;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(displayList[which]);
                    }
                })
                .show();
    }

    private void share(final SHARE_MEDIA platform) {
        Log.i("ShareAction", platform + ": " + media.getTitle() + " " + media.toUrl());
        if (callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(platform);
                    }
                });
            }
        });
    }
}
