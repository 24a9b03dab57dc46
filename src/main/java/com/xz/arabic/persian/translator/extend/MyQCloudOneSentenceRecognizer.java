package com.xz.arabic.persian.translator.extend;

import android.content.Context;

import com.tencent.cloud.qcloudasrsdk.onesentence.QCloudOneSentenceRecognizer;

/**
 * The one-sentence recognizer, with a way to let go of the recorder when the dialog closes.
 */
public class MyQCloudOneSentenceRecognizer extends QCloudOneSentenceRecognizer {

    public MyQCloudOneSentenceRecognizer(Context context, String appId, String secretId, String secretKey) {
        super(context, appId, secretId, secretKey);
    }

    /**
     * Releases the recorder, so a recording in progress ends with no result.
     */
    public void unBindAudioAudioService() {
        // Sets the superclass's recording flag.
        recording = false;
    }
}
