package com.xiaomi.mitv.airkan.sdk.impl;

import com.xiaomi.mitv.airkan.sdk.MiAirKan;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Mi TV cast SDK's factory (not to be had). Its remote talks to the TV's
 * controller over HTTP (port 6095, /controller?action=...: isalive, keyevent&keycode=KEY,
 * startvoice, voice with the audio as body, stopvoice), one request after another on its own
 * thread.
 */
public final class MiAirKanFactory {
    private MiAirKanFactory() {
    }

    public static MiAirKan create() {
        return new Remote();
    }

    private static final class Remote implements MiAirKan, MiAirKan.Key, MiAirKan.Voice {
        private final ExecutorService thread = Executors.newSingleThreadExecutor();
        private volatile String ip;
        private volatile Callback callback;

        @Override
        public void setIp(String ip) {
            this.ip = ip;
        }

        @Override
        public void connect(Callback callback) {
            call(TYPE_CONNECT, "isalive", null, callback);
        }

        @Override
        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public Key key() {
            return this;
        }

        @Override
        public Voice voice() {
            return this;
        }

        private void key(String code) {
            call(TYPE_KEY, "keyevent&keycode=" + code, null, null);
        }

        @Override
        public void up() {
            key("up");
        }

        @Override
        public void down() {
            key("down");
        }

        @Override
        public void left() {
            key("left");
        }

        @Override
        public void right() {
            key("right");
        }

        @Override
        public void back() {
            key("back");
        }

        @Override
        public void menu() {
            key("menu");
        }

        @Override
        public void power() {
            key("power");
        }

        @Override
        public void ok() {
            key("enter");
        }

        @Override
        public void volumeDown() {
            key("volumedown");
        }

        @Override
        public void volumeUp() {
            key("volumeup");
        }

        @Override
        public void start(Callback callback) {
            call(TYPE_VOICE, "startvoice", null, callback);
        }

        @Override
        public void send(byte[] audio) {
            call(TYPE_VOICE, "voice", audio, null);
        }

        @Override
        public void stop() {
            call(TYPE_VOICE, "stopvoice", null, null);
        }

        /** One request to the TV; its result goes to to, or else to the set callback. */
        private void call(final int type, final String action, final byte[] body, final Callback to) {
            final String at = ip;
            thread.execute(new Runnable() {
                @Override
                public void run() {
                    int code;
                    String message;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL("http://" + at + ":6095/controller?action="
                                + action).openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setReadTimeout(3000);
                        if (body != null) {
                            connection.setDoOutput(true);
                            try (OutputStream out = connection.getOutputStream()) {
                                out.write(body);
                            }
                        }
                        int status = connection.getResponseCode();
                        code = status == 200 ? 0 : CODE_REFUSED;
                        message = action + ": " + status;
                    } catch (Exception e) {
                        code = CODE_UNREACHABLE;
                        message = action + ": " + e;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    Callback result = to != null ? to : callback;
                    if (result != null) {
                        result.onResult(type, code, message);
                    }
                }
            });
        }
    }
}
