package com.xiaomi.ai;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): one result of a turn, the service's JSON
 * answer (getResponse) and the parts read from it.
 */
public class SpeechResult {
    private final String response;
    private final String query;
    private final String answer;
    private final String answerText;
    private final String intention;

    SpeechResult(String response, String query, String answer, String answerText, String intention) {
        this.response = response;
        this.query = query;
        this.answer = answer;
        this.answerText = answerText;
        this.intention = intention;
    }

    public String getResponse() {
        return response;
    }

    /** The recognised text. */
    public String getQuery() {
        return query;
    }

    /** The answer's JSON (null for a speech result). */
    public String getAnswer() {
        return answer;
    }

    public String getAnswerText() {
        return answerText;
    }

    public String getIntention() {
        return intention;
    }

    /** What the watch is to say: the answer's text. */
    public String getToSpeak() {
        return answerText;
    }

    @Override
    public String toString() {
        return "SpeechResult" + response;
    }
}
