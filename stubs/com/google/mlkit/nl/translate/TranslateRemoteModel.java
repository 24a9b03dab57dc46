// Stand-in for ML Kit's TranslateRemoteModel (com.google.mlkit:translate), which no registry here
// serves: the model of one language.
package com.google.mlkit.nl.translate;

public class TranslateRemoteModel {

    private final String language;

    public TranslateRemoteModel(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
