package com.normezo.watch.companion.util;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings as the app and the watch pass them: one JSON object of key and value pairs.
 */
public class KeyValueUtil {

    /**
     * @param json a JSON object such as {"key":"value"}
     * @return its pairs in order, each value as text; none for empty or malformed input
     */
    public static Map<String, String> toKeyValues(String json) {
        Map<String, String> keyValues = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return keyValues;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                keyValues.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            keyValues.clear();
        }
        return keyValues;
    }

    /** The pairs as a JSON object, e.g. {"a":"1"}. */
    public static String toJsonStr(Map<String, String> keyValues) {
        return new JSONObject(keyValues).toString();
    }

    public static String toJsonStr(String key, String value) {
        return toJsonStr(Collections.singletonMap(key, value));
    }
}
