/*
 * Replacement for OpenCV's org.opencv.android.CameraBridgeViewBase (OpenCV's Android part, not in the
 * served OpenCV): the base of a camera view that hands each frame to its listener and shows the Mat
 * the listener gives back. The camera runs while the view is enabled and on the visible window of a
 * started activity (as a device's camera surface does); the listener hears
 * onCameraViewStarted(frame width, frame height) when it starts and onCameraViewStopped when it
 * stops. Frames come on the main thread.
 */
package org.opencv.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends View {

    private static final String TAG = "CameraBridge";

    public static final int CAMERA_ID_ANY = -1;

    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mCameraIndex = CAMERA_ID_ANY;
    private CvCameraViewListener2 mListener;
    private boolean mEnabled;
    private boolean mStarted;
    private Bitmap mCacheBitmap;
    private boolean mAttached;
    /** Whether the activity showing the view is started: a device's camera surface goes with it. */
    private boolean mHostStarted;
    private Activity mHost;

    private final Application.ActivityLifecycleCallbacks mHostCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity == mHost) {
                mHostStarted = true;
                checkCurrentState();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == mHost) {
                mHostStarted = false;
                checkCurrentState();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public CameraBridgeViewBase(Context context) {
        super(context);
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CvCameraViewListener2 {

        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {

        Mat rgba();
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public void enableView() {
        mEnabled = true;
        checkCurrentState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        mHostStarted = true;
        mHost = findActivity();
        if (mHost != null) {
            mHost.getApplication().registerActivityLifecycleCallbacks(mHostCallbacks);
        }
        checkCurrentState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        if (mHost != null) {
            mHost.getApplication().unregisterActivityLifecycleCallbacks(mHostCallbacks);
            mHost = null;
        }
        checkCurrentState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        checkCurrentState();
    }

    private void checkCurrentState() {
        boolean run = mEnabled && mAttached && mHostStarted && getWindowVisibility() == VISIBLE;
        if (run && !mStarted) {
            if (connectCamera()) {
                mStarted = true;
                if (mListener != null) {
                    mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
                }
            }
        } else if (!run && mStarted) {
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Opens the camera, sets mFrameWidth and mFrameHeight and starts the frames; false if it can't. */
    protected abstract boolean connectCamera();

    /** Stops the frames and closes the camera. */
    protected abstract void disconnectCamera();

    /** Hands one frame to the listener and shows what it gives back. */
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        if (modified == null) {
            return;
        }
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != modified.cols()
                || mCacheBitmap.getHeight() != modified.rows()) {
            mCacheBitmap = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
        }
        try {
            Utils.matToBitmap(modified, mCacheBitmap);
        } catch (Exception e) {
            Log.e(TAG, "Mat can't be shown: " + modified, e);
            return;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCacheBitmap == null) {
            return;
        }
        float scale = Math.min((float) getWidth() / mCacheBitmap.getWidth(), (float) getHeight() / mCacheBitmap.getHeight());
        int w = (int) (mCacheBitmap.getWidth() * scale);
        int h = (int) (mCacheBitmap.getHeight() * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        canvas.drawBitmap(mCacheBitmap, null, new Rect(left, top, left + w, top + h), null);
    }
}
