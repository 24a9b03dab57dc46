// Part of the stand-in for the speech.core.tts library, which no registry here serves: the progress
// of one utterance, called on the main thread.
package speech.core.tts;

public interface SpeechCallback {
    void onStart();

    void onCompleted();

    void onError();
}
