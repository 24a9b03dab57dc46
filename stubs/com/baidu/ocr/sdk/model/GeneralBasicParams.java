// Part of the replacement for Baidu's OCR SDK (com.baidu.ocr.sdk), which no registry here serves:
// what to recognise, and in which language (an ISO 639-1 code).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {

    private File imageFile;
    private String languageType;

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }
}
