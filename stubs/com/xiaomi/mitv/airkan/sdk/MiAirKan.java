package com.xiaomi.mitv.airkan.sdk;

/**
 * Stand-in for the Mi TV cast SDK's remote (not to be had): the remote of the TV at one IP, whose
 * keys and voice go to the TV's controller (impl.MiAirKanFactory; the TV itself is StandInTv
 * here). Results come to the callbacks as (type, code, message): code 0 when the TV took it,
 * CODE_UNREACHABLE when it could not be reached, CODE_REFUSED when it answered no.
 */
public interface MiAirKan {
    int TYPE_CONNECT = 1;
    int TYPE_KEY = 2;
    int TYPE_VOICE = 3;
    int CODE_UNREACHABLE = 11;
    int CODE_REFUSED = 12;

    void setIp(String ip);

    /** Checks the TV answers; the result goes to callback. */
    void connect(Callback callback);

    /** Hears the results of keys and voice from now on. */
    void setCallback(Callback callback);

    Key key();

    Voice voice();

    interface Callback {
        void onResult(int type, int code, String message);
    }

    /** The remote's keys. */
    interface Key {
        void up();

        void down();

        void left();

        void right();

        void back();

        void menu();

        void power();

        void ok();

        void volumeDown();

        void volumeUp();
    }

    /** Voice input to the TV: start, audio, stop. */
    interface Voice {
        void start(Callback callback);

        void send(byte[] audio);

        void stop();
    }
}
