/*
 * Replacement for com.baidu.ocr.sdk.model.WordSimple (Baidu's cloud OCR client, not served here):
 * one line of text read from the image, without its position.
 */
package com.baidu.ocr.sdk.model;

public class WordSimple {

    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
