/*
 * Replacement for OpenCV's org.opencv.android.OpenCVLoader (OpenCV's Android part, not in the served
 * OpenCV): initDebug() loads the native code of the served OpenCV (org.bytedeco:opencv) for this
 * machine and tells whether OpenCV can be used.
 */
package org.opencv.android;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class OpenCVLoader {

    private static final String TAG = "OpenCVLoader";

    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            new Mat(1, 1, CvType.CV_8UC1).release();
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "OpenCV native code can't be loaded", t);
            return false;
        }
    }
}
