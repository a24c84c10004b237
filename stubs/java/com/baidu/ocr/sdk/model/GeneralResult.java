/*
 * Replacement for com.baidu.ocr.sdk.model.GeneralResult (Baidu's cloud OCR client, not served here):
 * the lines read from an image, and the same answer as the service's JSON
 * ({"log_id":..,"words_result_num":..,"words_result":[{"words":".."},..]}).
 */
package com.baidu.ocr.sdk.model;

import java.util.List;

public class GeneralResult {

    private final List<WordSimple> wordList;
    private final String jsonRes;

    public GeneralResult(List<WordSimple> wordList, String jsonRes) {
        this.wordList = wordList;
        this.jsonRes = jsonRes;
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
