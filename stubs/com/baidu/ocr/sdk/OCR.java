// Replacement for Baidu's OCR SDK (com.baidu.ocr.sdk), which no registry here serves. It hands the
// work on to Debian's tesseract (packages tesseract-ocr, -ara, -fas): it runs
// `tesseract <image> stdout -l <ISO 639-2 code>` off the main thread and answers, on the main
// thread, {"log_id":...,"words_result_num":N,"words_result":[{"words":"<line>"},...]}, or onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Unlike Baidu's SDK, which sends the image to its cloud service, this stub ignores the context
 * and runs tesseract locally on a new thread.
 */
public class OCR {

    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String json = runTesseract(params);
                mainHandler.post(() -> listener.onResult(new GeneralResult(json)));
            } catch (Exception e) {
                OCRError error = new OCRError("OCR failed: " + e.getMessage(), e);
                mainHandler.post(() -> listener.onError(error));
            }
        }).start();
    }

    private static String runTesseract(GeneralBasicParams params) throws IOException, InterruptedException {
        // The language is taken as an ISO 639-1 code, so "fa" becomes tesseract's "fas".
        String language = new Locale(params.getLanguageType()).getISO3Language();
        Process process = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(),
                "stdout", "-l", language).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        JsonArray words = new JsonArray();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("words", line.trim());
                    words.add(item);
                }
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException("tesseract exited with " + process.exitValue());
        }
        JsonObject result = new JsonObject();
        result.addProperty("log_id", System.nanoTime());
        result.addProperty("words_result_num", words.size());
        result.add("words_result", words);
        return result.toString();
    }
}
