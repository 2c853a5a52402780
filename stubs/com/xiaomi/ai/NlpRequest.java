package com.xiaomi.ai;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi AI voice SDK (not to be had): what goes with a turn to the understanding
 * service: its context (key and value pairs), the user, and whether the turn opens a new session.
 */
public class NlpRequest {
    final Map<String, String> context = new LinkedHashMap<>();
    UserInfo userInfo;
    boolean newSession;

    public void startNewSession() {
        newSession = true;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setContext(String key, String value) {
        context.put(key, value);
    }

    /** The user the answer is for: an id, its kind, and more as JSON text. */
    public static class UserInfo {
        String userId;
        String userType;
        String extend;

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setExtend(String extend) {
            this.extend = extend;
        }
    }
}
