/*
 * Replacement for OpenCV's org.opencv.android.Utils (its copy in the served OpenCV has no native code
 * for Linux): copies pixels between an android.graphics.Bitmap and an OpenCV Mat, in Java.
 * bitmapToMat gives an RGBA Mat (CV_8UC4) of the bitmap's size; matToBitmap takes a gray, RGB or
 * RGBA Mat (CV_8UC1, CV_8UC3, CV_8UC4) of the bitmap's size.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int channels = mat.channels();
        if (mat.rows() != height || mat.cols() != width || mat.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4)) {
            throw new IllegalArgumentException("Mat " + mat + " doesn't fit bitmap " + width + "x" + height);
        }
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b, a;
            if (channels == 1) {
                r = g = b = data[i] & 0xff;
                a = 0xff;
            } else {
                r = data[i * channels] & 0xff;
                g = data[i * channels + 1] & 0xff;
                b = data[i * channels + 2] & 0xff;
                a = channels == 4 ? data[i * channels + 3] & 0xff : 0xff;
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
