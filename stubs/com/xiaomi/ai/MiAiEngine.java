package com.xiaomi.ai;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi AI voice SDK's engine and its services (not to be had). Each turn runs on
 * a thread of its own: it reads the turn's audio until the stream ends or stays silent (nothing
 * new) for QUIET_MS, then recognises the text and gives the answer that setStandInTurn set (a run
 * or test sets them; none set is recognition error ERR_NO_MATCH). A turn without audio fails with
 * ERR_NO_SPEECH. Answers carry the session of the turn (kept until a request asks for a new one),
 * a request id of their own, the request's context and the understanding's "debug" part.
 */
public class MiAiEngine extends SpeechEngine {
    public static final int ERR_NO_SPEECH = 20001;
    public static final int ERR_NO_MATCH = 20002;
    static final long QUIET_MS = 500;

    private static volatile String sText;
    private static volatile String sAnswer;

    private String mSessionId;

    MiAiEngine(Context context, String appId, String token) {
    }

    /** What the next turns recognise (text) and answer (answer, null: no answer). */
    public static void setStandInTurn(String text, String answer) {
        sText = text;
        sAnswer = answer;
    }

    /** Which service the engine uses (production or staging); the stand-in has one. */
    public void setEnv(int env) {
    }

    @Override
    public void startIntegrally(final ParamBuilder params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    turn(params);
                } catch (IOException | JSONException e) {
                    mAsrListener.onError(new SpeechError(SpeechError.TYPE_ASR, ERR_NO_SPEECH, e.toString()));
                }
            }
        }, "StandIn-MiAi").start();
    }

    private void turn(ParamBuilder params) throws IOException, JSONException {
        mAsrListener.onReadyForSpeech();
        long heard = 0;
        byte[] buffer = new byte[4096];
        FileInputStream audio = new FileInputStream(params.asrRequest.audio);
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < QUIET_MS; ) {
            int n = audio.read(buffer);
            if (n > 0) {
                if (heard == 0) {
                    mAsrListener.onBeginningOfSpeech();
                }
                heard += n;
                quietSince = System.currentTimeMillis();
            } else {
                sleep();
            }
        }
        if (heard == 0) {
            mAsrListener.onError(new SpeechError(SpeechError.TYPE_ASR, ERR_NO_SPEECH, "no speech"));
            return;
        }
        mAsrListener.onEndOfSpeech();
        String text = sText;
        String answerText = sAnswer;
        if (text == null) {
            mAsrListener.onError(new SpeechError(SpeechError.TYPE_ASR, ERR_NO_MATCH, "nothing recognised"));
            return;
        }
        NlpRequest nlp = params.nlpRequest;
        if (mSessionId == null || nlp != null && nlp.newSession) {
            mSessionId = UUID.randomUUID().toString();
        }
        JSONObject asr = new JSONObject().put("request_id", UUID.randomUUID().toString()).put("session_id", mSessionId)
                .put("content", new JSONObject().put("text", text).put("is_final", true));
        mAsrListener.onResults(new SpeechResult(asr.toString(), text, null, null, null));
        if (!params.nlp || nlp == null || mNlpListener == null) {
            return;
        }
        if (answerText == null) {
            mNlpListener.onError(new SpeechError(SpeechError.TYPE_NLP, ERR_NO_MATCH, "no answer"));
            return;
        }
        JSONArray answer = new JSONArray().put(new JSONObject().put("intention", "chat").put("to_speak", answerText));
        JSONObject response = new JSONObject().put("request_id", UUID.randomUUID().toString())
                .put("session_id", mSessionId).put("query", text).put("answer", answer)
                .put("context", new JSONObject(nlp.context))
                .put("debug", new JSONObject().put("audio_bytes", heard));
        mNlpListener.onResult(new SpeechResult(response.toString(), text, answer.toString(), answerText, "chat"));
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
