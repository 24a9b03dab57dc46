// Stand-in for ML Kit's Translation entry point (com.google.mlkit:translate), which no registry here
// serves.
package com.google.mlkit.nl.translate;

public class Translation {

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
