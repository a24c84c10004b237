/*
 * Stand-in for com.ufreedom.uikit.FloatingText (FloatingText library, not served here): a short text
 * that rises and fades over a view. attach2Window lays a see-through layer over the activity's
 * window; startFloating(view) shows the text centred on the view (moved by offsetX/offsetY px), in
 * textColor at textSize px, rising and fading out over a second, then gone.
 */
package com.ufreedom.uikit;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatingText {

    private static final String LAYER_TAG = "FloatingTextLayer";
    private static final long DURATION_MS = 1000;

    private final Activity activity;
    private final int textColor;
    private final int textSize;
    private final String textContent;
    private final int offsetX;
    private final int offsetY;
    private FrameLayout layer;

    private FloatingText(FloatingTextBuilder builder) {
        activity = builder.activity;
        textColor = builder.textColor;
        textSize = builder.textSize;
        textContent = builder.textContent;
        offsetX = builder.offsetX;
        offsetY = builder.offsetY;
    }

    public void attach2Window() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layer = (FrameLayout) decor.findViewWithTag(LAYER_TAG);
        if (layer == null) {
            layer = new FrameLayout(activity);
            layer.setTag(LAYER_TAG);
            decor.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void startFloating(View view) {
        if (layer == null) {
            return;
        }
        final TextView text = new TextView(activity);
        text.setText(textContent);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int[] viewAt = new int[2];
        int[] layerAt = new int[2];
        view.getLocationInWindow(viewAt);
        layer.getLocationInWindow(layerAt);
        layer.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setX(viewAt[0] - layerAt[0] + (view.getWidth() - text.getMeasuredWidth()) / 2f + offsetX);
        text.setY(viewAt[1] - layerAt[1] + (view.getHeight() - text.getMeasuredHeight()) / 2f + offsetY);
        text.animate()
                .translationYBy(-2 * text.getMeasuredHeight())
                .alpha(0)
                .setDuration(DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        layer.removeView(text);
                    }
                });
    }

    public static class FloatingTextBuilder {

        private final Activity activity;
        private int textColor;
        private int textSize;
        private String textContent;
        private int offsetX;
        private int offsetY;

        public FloatingTextBuilder(Activity activity) {
            this.activity = activity;
        }

        public FloatingTextBuilder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public FloatingTextBuilder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public FloatingTextBuilder textContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public FloatingTextBuilder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public FloatingTextBuilder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public FloatingText build() {
            return new FloatingText(this);
        }
    }
}
