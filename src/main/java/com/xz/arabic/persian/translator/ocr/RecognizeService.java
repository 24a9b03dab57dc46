/*
 * Runs Baidu OCR's accurate recognition on an image file, with the OCR language chosen from the
 * caller's label. Results and errors both reach the listener's single callback.
 */
package com.xz.arabic.persian.translator.ocr;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.xz.arabic.persian.translator.R;

import java.io.File;

/**
 * Text recognition of a photo in the language of the given label.
 */
public class RecognizeService {

    /**
     * Receives either the OCR JSON or an error message as a plain string, so the receiver must
     * tell the two apart by content.
     */
    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * Hands the OCR service's JSON, or the error's message, to the listener.
     */
    public static void recAccurateBasic(Context context, String languageLabel, String imagePath,
                                        ServiceListener listener) {
        GeneralBasicParams params = new GeneralBasicParams();
        // Only a label exactly equal to the to_lan_text string picks the target-language code. Any
        // other label, null included, gets the source-language code.
        if (context.getString(R.string.to_lan_text).equals(languageLabel)) {
            params.setLanguageType(context.getString(R.string.trans_text_online_to_lan_code));
        } else {
            params.setLanguageType(context.getString(R.string.trans_text_online_from_lan_code));
        }
        params.setImageFile(new File(imagePath));
        OCR.getInstance(context).recognizeAccurateBasic(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // Passes the raw JSON unparsed; extracting the words is left to the listener.
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // Errors arrive through the same onResult as successes, carrying only the error's
                // message.
                listener.onResult(error.getMessage());
            }
        });
    }
}
