/*
 * Replacement for com.baidu.ocr.sdk.OnResultListener (Baidu's cloud OCR client, not served here):
 * how OCR hands back a result or an error.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
