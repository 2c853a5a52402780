package com.xiaomi.ai;

import android.content.Context;

/**
 * Stand-in for the Xiaomi AI voice SDK's engine (not to be had): createEngine gives the stand-in
 * MiAiEngine. A turn (startIntegrally) hears speech and, when asked for, answers it.
 */
public abstract class SpeechEngine {
    protected AsrListener mAsrListener;
    protected NlpListener mNlpListener;

    public static SpeechEngine createEngine(Context context, int engineType, String appId, String token) {
        return new MiAiEngine(context, appId, token);
    }

    public void setAsrLisnter(AsrListener listener) {
        mAsrListener = listener;
    }

    public void setNlpListener(NlpListener listener) {
        mNlpListener = listener;
    }

    /** Starts one turn: speech recognition and then understanding, as params asks. */
    public abstract void startIntegrally(ParamBuilder params);

    /** What a turn does: recognition with its request, understanding with its request. */
    public static class ParamBuilder {
        boolean asr;
        boolean nlp;
        AsrRequest asrRequest;
        NlpRequest nlpRequest;

        public ParamBuilder needAsr() {
            asr = true;
            return this;
        }

        public ParamBuilder setAsrRequest(AsrRequest request) {
            asrRequest = request;
            return this;
        }

        public ParamBuilder needNlp() {
            nlp = true;
            return this;
        }

        public ParamBuilder setNlpRequest(NlpRequest request) {
            nlpRequest = request;
            return this;
        }
    }
}
