// Part of the stand-in for Tencent Cloud's real-time speech recognition SDK (com.tencent.aai), which
// no registry here serves: one recognised sentence.
package com.tencent.aai.model;

public class AudioRecognizeResult {

    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
