// Stand-in for ML Kit's RemoteModelManager (com.google.mlkit:common), which no registry here serves.
// It remembers, for the life of the process, which translation models were downloaded.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.LinkedHashSet;
import java.util.Set;

public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private final Set<String> downloadedLanguages = new LinkedHashSet<>();

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    /** Only translation models exist in this stand-in. */
    @SuppressWarnings("unchecked")
    public synchronized <T> Task<Set<T>> getDownloadedModels(Class<T> modelType) {
        Set<T> models = new LinkedHashSet<>();
        for (String language : downloadedLanguages) {
            models.add((T) new TranslateRemoteModel(language));
        }
        return Tasks.forResult(models);
    }

    /**
     * ML Kit has isModelDownloaded instead, which takes a model and answers with a Task.
     */
    public synchronized boolean isDownloaded(String language) {
        return downloadedLanguages.contains(language);
    }

    public synchronized void markDownloaded(String language) {
        downloadedLanguages.add(language);
    }
}
