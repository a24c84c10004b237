/*
 * Stand-in for org.lynxz.zzplayerlibrary.util.OrientationUtil (ZZVideoPlayer library, not served
 * here): startListener turns the activity with the phone, following the orientation sensor, until
 * the app disables mOrientationListener.
 */
package org.lynxz.zzplayerlibrary.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationUtil {

    public static OrientationEventListener mOrientationListener;

    public static void startListener(final Activity activity) {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation > 340 || orientation < 20) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation > 250 && orientation < 290) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation > 70 && orientation < 110) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        };
        mOrientationListener.enable();
    }
}
