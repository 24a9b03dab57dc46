// Part of the replacement for Baidu's OCR SDK (com.baidu.ocr.sdk), which no registry here serves.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message, Throwable cause) {
        super(message, cause);
    }
}
