package com.normezo.midong.webview.nativejsapi.jsshare;

import android.net.Uri;
import android.text.TextUtils;

import com.normezo.midong.webview.jsbridge.JsBridgeError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what a page asks to share: {"type":"card","title":..,"logo":..,"desc":..,"url":..}. Type
 * and title are required; logo and url must be http(s) URLs when given.
 */
public class JSShareCreator {

    /**
     * One share item, or the error that stopped reading it.
     */
    public static class Content {
        public JsBridgeError error;
        public String type;
        public String title;
        public String logo;
        public String desc;
        public String url;

        public void setDefaultShareItem(String type, String title, String logo, String desc) {
            this.type = type;
            this.title = title;
            this.logo = logo;
            this.desc = desc;
        }
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && !TextUtils.isEmpty(uri.getHost());
    }

    public static Content parseShareContent(String json) {
        Content content = new Content();
        try {
            JSONObject obj = new JSONObject(json);
            content.setDefaultShareItem(obj.optString("type"), obj.optString("title"), obj.optString("logo"),
                    obj.optString("desc"));
            content.url = obj.optString("url");
            if (TextUtils.isEmpty(content.type)) {
                content.error = JsBridgeError.missParamError("type");
            } else if (TextUtils.isEmpty(content.title)) {
                content.error = JsBridgeError.missParamError("title");
            } else if ((!TextUtils.isEmpty(content.logo) && !isValidUrl(content.logo))
                    || (!TextUtils.isEmpty(content.url) && !isValidUrl(content.url))) {
                content.error = new JsBridgeError(4010401L, "logo or url");
            }
        } catch (JSONException e) {
            content.error = JsBridgeError.jsonParseError();
        }
        return content;
    }
}
