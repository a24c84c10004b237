/*
 * Replacement for OpenCV 2.4's org.opencv.ml.CvSVM (gone from OpenCV 4, which is served here):
 * loads a saved SVM model and predicts, handing on to OpenCV 4's org.opencv.ml.SVM.
 */
package org.opencv.ml;

import org.opencv.core.Mat;

public class CvSVM {

    private SVM svm = SVM.create();

    public void load(String filename) {
        svm = SVM.load(filename);
    }

    public float predict(Mat sample) {
        return svm.predict(sample);
    }
}
