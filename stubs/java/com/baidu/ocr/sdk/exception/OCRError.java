/*
 * Replacement for com.baidu.ocr.sdk.exception.OCRError (Baidu's cloud OCR client, not served here):
 * why no text came back.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
