/*
 * Turns an RGB image into a HOG feature row and asks a trained OpenCV SVM for its label.
 * predictLabel converts the image to gray, calls hog, copies the descriptor into a 1x1890 float
 * matrix and returns svm.predict on that matrix.
 */
package com.gallebex.scanningschool.util;

import java.util.List;

import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.ml.CvSVM;
import org.opencv.objdetect.HOGDescriptor;

public class PredictLabel {
    public PredictLabel() {
    }

    public static MatOfFloat hog(Mat src) {
        MatOfFloat descriptors = new MatOfFloat();
        if(!src.empty()) {
            // Resizes in place, so the Mat passed in is changed. An empty Mat skips this step and
            // yields empty descriptors.
            Imgproc.resize(src, src, new Size(60.0, 90.0));
            // The window is 60x90, the block 20x30, the stride 10x10, the cell 10x10, with 9 bins.
            // That gives 5 by 7 = 35 block positions, each with 6 cells times 9 bins = 54 values,
            // so 35 x 54 = 1890, which is the width of data_mat.
            HOGDescriptor detector = new HOGDescriptor(new Size(60.0, 90.0), new Size(20.0, 30.0), new Size(10.0, 10.0), new Size(10.0, 10.0), 9);
            detector.compute(src, descriptors, new Size(2.0, 2.0), new Size(0.0, 0.0));
        }

        return descriptors;
    }

    public static float predictLabel(CvSVM svm, Mat src) {
        Mat gray = new Mat();
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
        if(gray.empty()) {
            Log.d("err", "Load image error");
            // -1 signals that no gray image was produced.
            return -1.0F;
        } else {
            Mat data_mat = new Mat(1, 1890, CvType.CV_32FC1);
            MatOfFloat descriptors = hog(gray);
            List temp = descriptors.toList();
            int coln = 0;

            for(int iter = 0; iter < temp.size(); ++iter) {
                data_mat.put(0, coln, new double[]{(double)((Float)temp.get(iter)).floatValue()});
                ++coln;
            }

            float result = svm.predict(data_mat);
            gray.release();
            data_mat.release();
            descriptors.release();
            return result;
        }
    }
}
