package com.xiaomi.ai;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): what the engine tells of the speech it
 * hears, on the engine's own thread.
 */
public interface AsrListener {
    void onReadyForSpeech();

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResults(SpeechResult result);

    void onResults(SpeechResult result);

    void onError(SpeechError error);

    /** A listener that ignores every call. */
    class SimpleAsrListener implements AsrListener {
        @Override
        public void onReadyForSpeech() {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(SpeechResult result) {
        }

        @Override
        public void onResults(SpeechResult result) {
        }

        @Override
        public void onError(SpeechError error) {
        }
    }
}
