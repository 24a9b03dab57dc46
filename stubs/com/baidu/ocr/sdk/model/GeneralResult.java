// Part of the replacement for Baidu's OCR SDK (com.baidu.ocr.sdk), which no registry here serves:
// the recognition's answer as the service's JSON.
package com.baidu.ocr.sdk.model;

public class GeneralResult {

    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
