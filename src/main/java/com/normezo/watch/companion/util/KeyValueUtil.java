package com.normezo.watch.companion.util;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Key and value pairs as the watch takes them: one JSON object.
 */
public class KeyValueUtil {

    /** The pairs as a JSON object, e.g. {"a":"1"}. */
    public static String toJsonStr(Map<String, String> keyValues) {
        return new JSONObject(keyValues).toString();
    }

    public static String toJsonStr(String key, String value) {
        return toJsonStr(Collections.singletonMap(key, value));
    }
}
