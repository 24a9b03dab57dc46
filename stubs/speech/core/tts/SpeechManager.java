// Stand-in for the speech.core.tts library, which no registry here serves: a small text-to-speech
// helper over Android's TextToSpeech. getInstance() throws IllegalStateException until init() ran.
package speech.core.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechManager {

    private static SpeechManager instance;

    private final TextToSpeech textToSpeech;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SpeechCallback> callbacks = new ConcurrentHashMap<>();

    private SpeechManager(Context context, String enginePackage) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                SpeechCallback callback = callbacks.get(utteranceId);
                if (callback != null) {
                    mainHandler.post(callback::onStart);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                SpeechCallback callback = callbacks.remove(utteranceId);
                if (callback != null) {
                    mainHandler.post(callback::onCompleted);
                }
            }

            @Override
            public void onError(String utteranceId) {
                SpeechCallback callback = callbacks.remove(utteranceId);
                if (callback != null) {
                    mainHandler.post(callback::onError);
                }
            }
        });
    }

    /**
     * Starts the engine; enginePackage names the app that asks for it.
     */
    public static synchronized void init(Context context, String enginePackage) {
        if (instance == null) {
            instance = new SpeechManager(context, enginePackage);
        }
    }

    public static synchronized SpeechManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SpeechManager.init has not been called");
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        textToSpeech.setLanguage(locale);
    }

    public void speak(String text, SpeechCallback callback) {
        String utteranceId = UUID.randomUUID().toString();
        callbacks.put(utteranceId, callback);
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
            callbacks.remove(utteranceId);
            mainHandler.post(callback::onError);
        }
    }

    public void getSupportedLanguages(LanguageListener listener) {
        Set<Locale> available = textToSpeech.getAvailableLanguages();
        if (available == null) {
            listener.onNotSupported(new SpeechError("The engine lists no languages"));
            return;
        }
        List<String> languages = new ArrayList<>();
        for (Locale locale : available) {
            languages.add(locale.toLanguageTag());
        }
        listener.onSupportedLanguages(languages);
    }
}
