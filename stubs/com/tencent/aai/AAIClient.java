// Stand-in for Tencent Cloud's real-time speech recognition client (com.tencent.aai), which no
// registry here serves; the microphone and the cloud service are not rebuilt. What the microphone
// hears is the system property asr.heard, sentences separated by "|": while a recognition runs, each
// sentence is delivered on the main thread, one a second, until stopAudioRecognize.
package com.tencent.aai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

public class AAIClient {

    private static final long SENTENCE_MILLIS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AAIClient(Context context, int appId, int projectId, String secretId,
                     LocalCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener listener) {
        String[] sentences = System.getProperty("asr.heard", "").split("\\|");
        int seq = 0;
        for (String sentence : sentences) {
            if (TextUtils.isEmpty(sentence.trim())) {
                continue;
            }
            int order = seq++;
            AudioRecognizeResult result = new AudioRecognizeResult(sentence.trim());
            mainHandler.postDelayed(() -> listener.onSegmentSuccess(request, result, order),
                    SENTENCE_MILLIS * (order + 1));
        }
    }

    /** Stops the recognition; sentences not yet delivered are dropped. */
    public boolean stopAudioRecognize(int requestId) {
        mainHandler.removeCallbacksAndMessages(null);
        return true;
    }
}
