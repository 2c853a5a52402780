package com.xiaomi.ai;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): the answer to what was said, or why there
 * is none, on the engine's own thread.
 */
public interface NlpListener {
    void onResult(SpeechResult result);

    void onError(SpeechError error);
}
