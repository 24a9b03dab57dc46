// Stand-in for ML Kit's on-device Translator (com.google.mlkit:translate), which no registry here
// serves. No served package translates, so it is plain: downloadModelIfNeeded records both language
// models with RemoteModelManager, and translate fails without them and otherwise answers
// "[<target code>] <text>".
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

public class Translator {

    private final TranslatorOptions options;
    private boolean closed;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /**
     * The conditions are ignored and the task is already complete, unlike ML Kit, which downloads
     * over the network.
     */
    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        RemoteModelManager.getInstance().markDownloaded(options.sourceLanguage);
        RemoteModelManager.getInstance().markDownloaded(options.targetLanguage);
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        RemoteModelManager models = RemoteModelManager.getInstance();
        if (closed) {
            return Tasks.forException(new IllegalStateException("Translator is closed"));
        }
        if (!models.isDownloaded(options.sourceLanguage) || !models.isDownloaded(options.targetLanguage)) {
            return Tasks.forException(new IllegalStateException("Translation model is not downloaded"));
        }
        return Tasks.forResult("[" + options.targetLanguage + "] " + text);
    }

    public void close() {
        closed = true;
    }
}
