// Part of the stand-in for the speech.core.tts library, which no registry here serves.
package speech.core.tts;

public class SpeechError extends Exception {

    public SpeechError(String message) {
        super(message);
    }
}
