/*
 * Replacement for OpenCV's org.opencv.android.BaseLoaderCallback (OpenCV's Android part, not in the
 * served OpenCV): the app's callback base, holding its context.
 */
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }
}
