/*
 * Draws a bitmap taken from the view's android:background attribute, together with a gray,
 * inner-blurred silhouette of it, in place of letting the view paint that drawable as its
 * background. The constructor decodes the bitmap and clears the real background, init prepares the
 * shadow paint, and onDraw uses both.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gallebex.scanningschool.R;

public class BitmapView extends ImageView {

    private Bitmap mBmp;
    private Paint mPaint;

    public BitmapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray arrays = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
        // If no background is given, index 0 falls back to the launcher icon.
        int bmpId = arrays.getResourceId(0, R.mipmap.ic_launcher);

        Resources res = context.getResources();
        mBmp = BitmapFactory. decodeResource(res, bmpId);

        // Without clearing it, the view would also paint the same drawable itself underneath the
        // custom drawing.
        setBackgroundDrawable(null);

        init(context);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = getDefaultSize(getWidth(), widthMeasureSpec);
        int height = getDefaultSize(getHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void init(Context context)
    {
        mPaint = new Paint();
        // Radius 10 with INNER blurs only inside the edges of the shape.
        BlurMaskFilter bf = new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER);

        mPaint.setColor(context.getResources().getColor(R.color.gray));
        mPaint.setMaskFilter(bf);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 先画模糊的阴影，再把原图向下偏移绘制
        canvas.drawBitmap(mBmp.extractAlpha(mPaint, null), 0, 0, mPaint);
        // Drawn 20 pixels lower, so the strip of gray silhouette drawn at the top shows above the
        // image's top edge.
        canvas.drawBitmap(mBmp, 0, 20, null);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
    }


}
