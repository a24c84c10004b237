/*
 * Replacement for OpenCV's org.opencv.android.JavaCameraView (OpenCV's Android part, not in the served
 * OpenCV). The camera is a device, so this view "films" a still image: the file named by the Java
 * system property scanningschool.camera.image (any format OpenCV reads). That image is the scene as
 * a person sees it holding the phone upright; like a phone's back camera the frames come as the
 * sensor gives them, turned 90 degrees counter-clockwise (the app turns them back). One frame every
 * 33 ms of the main looper's clock while the camera runs. Without a readable image the camera
 * doesn't start. setFlashMode keeps the flash mode the app asks for (getFlashMode tells it).
 */
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase {

    private static final String TAG = "JavaCameraView";

    /** The system property naming the image file the camera sees. */
    public static final String IMAGE_PROPERTY = "scanningschool.camera.image";

    private static final long FRAME_INTERVAL_MS = 33;
    private static final String[] FLASH_MODES = {
            Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_RED_EYE,
            Camera.Parameters.FLASH_MODE_TORCH
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private JavaCameraFrame mFrame;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    private final Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
            deliverAndDrawFrame(mFrame);
        }
    };

    public JavaCameraView(Context context) {
        super(context);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** type: 0 auto, 1 off, 2 on, 3 red-eye, 4 torch. */
    public void setFlashMode(Context context, int type) {
        mFlashMode = FLASH_MODES[type];
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    @Override
    protected boolean connectCamera() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null) {
            Log.e(TAG, "no camera image: set the system property " + IMAGE_PROPERTY);
            return false;
        }
        Mat bgr = Imgcodecs.imread(path);
        if (bgr.empty()) {
            Log.e(TAG, "camera image can't be read: " + path);
            return false;
        }
        Mat rgba = new Mat();
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        Mat scene = new Mat();
        Core.rotate(rgba, scene, Core.ROTATE_90_COUNTERCLOCKWISE);
        bgr.release();
        rgba.release();
        mFrameWidth = scene.cols();
        mFrameHeight = scene.rows();
        mFrame = new JavaCameraFrame(scene);
        mHandler.postDelayed(mFrameTask, FRAME_INTERVAL_MS);
        return true;
    }

    @Override
    protected void disconnectCamera() {
        mHandler.removeCallbacks(mFrameTask);
        mFrame.release();
        mFrame = null;
    }

    private static class JavaCameraFrame implements CvCameraViewFrame {

        private final Mat mScene;
        private final Mat mRgba = new Mat();

        JavaCameraFrame(Mat scene) {
            mScene = scene;
        }

        @Override
        public Mat rgba() {
            mScene.copyTo(mRgba);
            return mRgba;
        }

        void release() {
            mScene.release();
            mRgba.release();
        }
    }
}
