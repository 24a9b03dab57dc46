// Part of the stand-in for Tencent Cloud's real-time speech recognition SDK (com.tencent.aai), which
// no registry here serves: one recognition, recorded from the microphone.
package com.tencent.aai.model;

public class AudioRecognizeRequest {

    private static int nextId = 1;
    private final int requestId = nextId++;

    public int getRequestId() {
        return requestId;
    }

    public static class Builder {
        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest();
        }
    }
}
