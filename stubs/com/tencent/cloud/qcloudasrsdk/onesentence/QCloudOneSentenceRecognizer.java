// Stand-in for Tencent Cloud's one-sentence speech recognizer, which no registry here serves; the
// microphone and the cloud service are not rebuilt. What the microphone hears is the system
// property asr.heard, sentences separated by "|". When a recording stops, the callback gets, on the
// main thread, the service's JSON for the first sentence heard (an empty result when nothing was).
package com.tencent.cloud.qcloudasrsdk.onesentence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.UUID;

public class QCloudOneSentenceRecognizer {

    /** True while the recorder is held and recording. */
    protected boolean recording;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QCloudOneSentenceRecognizerListener callback;
    private long startedAt;

    public QCloudOneSentenceRecognizer(Context context, String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    public void setDefaultParams(int filterDirty, int filterModal, int filterPunc, int convertNumMode,
                                 String engineModelType) {
    }

    public void recognizeWithRecorder() throws Exception {
        if (recording) {
            throw new IllegalStateException("Already recording");
        }
        recording = true;
        startedAt = System.currentTimeMillis();
    }

    public void stopRecognizeWithRecorder() {
        if (!recording) {
            return;
        }
        recording = false;
        JsonObject response = new JsonObject();
        response.addProperty("Result", System.getProperty("asr.heard", "").split("\\|")[0].trim());
        response.addProperty("RequestId", UUID.randomUUID().toString());
        response.addProperty("AudioDuration", System.currentTimeMillis() - startedAt);
        response.addProperty("WordSize", 0);
        response.add("WordList", null);
        JsonObject body = new JsonObject();
        body.add("Response", response);
        if (callback != null) {
            mainHandler.post(() -> callback.recognizeResult(this, body.toString(), null));
        }
    }
}
