/*
 * Checks how BitmapView draws an image that is named as the background in its layout attributes.
 * The view keeps no ordinary background and measures to 100 by 100 under an AT_MOST 100 spec. When
 * drawn, the image is moved down 20 px, a gray shadow fades out in the band above it, and the
 * pixels beside and below it stay empty.
 */
package com.gallebex.scanningschool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.gallebex.scanningschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BitmapViewTest {

    @Test
    public void drawsItsBackgroundImageOverABlurredShadow() {
        Context context = RuntimeEnvironment.getApplication();
        // the attributes a layout gives: <...BitmapView android:background="@mipmap/follow" .../>
        BitmapView view = new BitmapView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@mipmap/follow").build());
        // getBackground is null even though the attribute names an image, so everything seen in
        // the output comes from the view's own drawing.
        assertNull(view.getBackground());
        // Under AT_MOST 100 the view takes the full 100 px in both directions.
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        assertEquals(100, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the view leaves untouched
        // reads 0.
        view.draw(new Canvas(out));

        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.follow);
        assertEquals(image.getPixel(24, 24), out.getPixel(24, 44));  // the image, 20 pixels down
        // A second pixel, (5,40) in the image and (5,60) in the output, confirms the same 20 px
        // shift in y and no shift in x.
        assertEquals(image.getPixel(5, 40), out.getPixel(5, 60));
        int top = out.getPixel(24, 2), nearer = out.getPixel(24, 18);   // the shadow above it: gray, blurred at its edge
        // Near the image the shadow's red is 0xcc within 2 and equals its blue, which makes it
        // gray; 16 px further up at y=2 its alpha is lower but still above 0.
        assertEquals(0xcc, Color.red(nearer), 2);
        assertEquals(Color.red(nearer), Color.blue(nearer));
        assertTrue(Color.alpha(top) > 0 && Color.alpha(top) < Color.alpha(nearer));
        assertEquals(0, out.getPixel(60, 30));                      // nothing beside the image
        assertEquals(0, out.getPixel(24, 70));                      // nor below it
    }
}
