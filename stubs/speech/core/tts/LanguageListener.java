// Part of the stand-in for the speech.core.tts library, which no registry here serves.
package speech.core.tts;

import java.util.List;

public interface LanguageListener {
    void onSupportedLanguages(List<String> languages);

    void onNotSupported(SpeechError error);
}
