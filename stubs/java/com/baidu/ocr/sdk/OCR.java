/*
 * Replacement for com.baidu.ocr.sdk.OCR (Baidu's cloud OCR client, not served here).
 * recognizeGeneralBasic reads the text of the image file on this machine with Tesseract
 * (org.bytedeco:tesseract, languages chi_sim+eng), one entry per text line, on a worker thread,
 * and answers on the main thread like the service: onResult with the lines and the JSON, or
 * onError where the image can't be read or holds no text.
 * Language data: the folder in $TESSDATA_PREFIX, else Debian's /usr/share/tesseract-ocr/5/tessdata
 * (packages tesseract-ocr-chi-sim and tesseract-ocr-eng).
 */
package com.baidu.ocr.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.leptonica.PIX;
import org.bytedeco.tesseract.ResultIterator;
import org.bytedeco.tesseract.TessBaseAPI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import static org.bytedeco.leptonica.global.leptonica.pixDestroy;
import static org.bytedeco.leptonica.global.leptonica.pixRead;
import static org.bytedeco.tesseract.global.tesseract.PSM_AUTO;
import static org.bytedeco.tesseract.global.tesseract.PSM_AUTO_OSD;
import static org.bytedeco.tesseract.global.tesseract.RIL_TEXTLINE;
import static org.bytedeco.tesseract.global.tesseract.TessDeleteText;

public class OCR {

    private static final String LANGUAGE = "chi_sim+eng";
    private static final String DEBIAN_TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ocr");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Random random = new Random();
    private TessBaseAPI api;

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                GeneralResult result = null;
                OCRError error = null;
                try {
                    result = read(params);
                } catch (OCRError e) {
                    error = e;
                } catch (Throwable t) {
                    error = new OCRError(String.valueOf(t));
                }
                final GeneralResult r = result;
                final OCRError e = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) {
                            listener.onResult(r);
                        } else {
                            listener.onError(e);
                        }
                    }
                });
            }
        });
    }

    private GeneralResult read(GeneralBasicParams params) throws OCRError, JSONException {
        if (api == null) {
            String tessdata = System.getenv("TESSDATA_PREFIX");
            TessBaseAPI tess = new TessBaseAPI();
            if (tess.Init(tessdata != null ? tessdata : DEBIAN_TESSDATA, LANGUAGE) != 0) {
                tess.close();
                throw new OCRError("no Tesseract data for " + LANGUAGE);
            }
            api = tess;
        }
        if (params.getImageFile() == null) {
            throw new OCRError("no image file");
        }
        PIX pix = pixRead(params.getImageFile().getAbsolutePath());
        if (pix == null) {
            throw new OCRError("image can't be read: " + params.getImageFile());
        }
        List<WordSimple> words = new ArrayList<>();
        try {
            api.SetPageSegMode(params.isDetectDirection() ? PSM_AUTO_OSD : PSM_AUTO);
            api.SetImage(pix);
            if (api.Recognize(null) != 0) {
                throw new OCRError("recognition failed");
            }
            ResultIterator it = api.GetIterator();
            if (it != null) {
                do {
                    BytePointer text = it.GetUTF8Text(RIL_TEXTLINE);
                    if (text != null) {
                        String line = text.getString(StandardCharsets.UTF_8).trim();
                        TessDeleteText(text);
                        if (!line.isEmpty()) {
                            words.add(new WordSimple(line));
                        }
                    }
                } while (it.Next(RIL_TEXTLINE));
            }
        } finally {
            api.Clear();
            pixDestroy(pix);
        }
        if (words.isEmpty()) {
            throw new OCRError("no text found");
        }

        JSONArray wordsResult = new JSONArray();
        for (WordSimple word : words) {
            wordsResult.put(new JSONObject().put("words", word.getWords()));
        }
        JSONObject json = new JSONObject();
        // Here log_id is a random number from 0 to Integer.MAX_VALUE - 1 drawn on this machine,
        // whereas the cloud service puts its own request id in that field.
        json.put("log_id", random.nextInt(Integer.MAX_VALUE));
        json.put("words_result_num", words.size());
        json.put("words_result", wordsResult);
        return new GeneralResult(words, json.toString());
    }
}
