/*
 * Builds a text translation request: the constructor fixes FormatType to "text" and Scene to
 * "general", and takes the source and target language and the text. There are no accessors, so the
 * fields can only be set at construction.
 */
package com.xz.arabic.persian.translator.bean;

public class AliTransSourceBean {
    private String FormatType;
    private String Scene;
    private String SourceLanguage;
    private String TargetLanguage;
    private String SourceText;

    public AliTransSourceBean(String sourceLanguage, String targetLanguage, String srcText) {
        this.FormatType = "text";
        this.Scene = "general";
        this.SourceLanguage = sourceLanguage;
        this.TargetLanguage = targetLanguage;
        this.SourceText = srcText;
    }
}
