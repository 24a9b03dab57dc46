// Part of the stand-in for Tencent Cloud's one-sentence speech recognition SDK, which no registry
// here serves.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public interface QCloudOneSentenceRecognizerListener {
    void recognizeResult(QCloudOneSentenceRecognizer recognizer, String result, Exception exception);
}
