/*
 * Replacement for OpenCV's org.opencv.android.LoaderCallbackInterface (OpenCV's Android part, not in
 * the served OpenCV): how the loader tells the app that OpenCV is ready.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
