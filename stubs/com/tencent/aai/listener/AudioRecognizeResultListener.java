// Part of the stand-in for Tencent Cloud's real-time speech recognition SDK (com.tencent.aai), which
// no registry here serves.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

public interface AudioRecognizeResultListener {
    /** One finished sentence; seq counts them from 0. Called on the main thread. */
    void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq);
}
