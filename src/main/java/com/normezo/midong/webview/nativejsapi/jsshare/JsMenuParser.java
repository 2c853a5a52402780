/*
 * Turns a JSON menu description from web content into a MenuResult keyed by button type. Every
 * top-level key is first checked against the supported list, and one unknown key returns an error
 * with an empty map. Refresh and share then become Menu entries, and a share "config" object is
 * handed to JSShareCreator.parseShareContent, whose error is copied onto the result. JSON failures
 * are caught and reported as a parse error, so callers always get a result back instead of an
 * exception.
 */
package com.normezo.midong.webview.nativejsapi.jsshare;

import android.text.TextUtils;
import android.util.Log;

import com.normezo.midong.webview.jsbridge.JsBridgeError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsMenuParser {

    private static final String TAG = "JsMenuParser";

    public static final String BTN_SHARE = "share";

    public static final String BTN_REFRESH = "refresh";

    public static final String BTN_RESIZE = "resize";

    /**
     * Builds a new list on each call and serves only as the allow-list for top-level keys in
     * parse; "resize" passes the check but parse creates no entry for it.
     */
    private static List<String> getSupportedBn() {
        List<String> btnList = new ArrayList<>();
        btnList.add(BTN_RESIZE);
        btnList.add(BTN_SHARE);
        btnList.add(BTN_REFRESH);
        return btnList;
    }

    /**
     * display takes the button's "display" flag, which becomes false when it is absent because
     * optBoolean is used; shareConfig and shareContent are set only for share with a config
     * object.
     */
    public static class Menu {
        String btnType;
        public boolean display;
        String shareConfig;
        public JSShareCreator.Content shareContent;
    }

    /**
     * error and menuMap can both be filled, because a share-content error keeps the share entry,
     * so callers should check error before using the map.
     */
    public static class MenuResult {
        public MenuResult() {
            menuMap = new HashMap<>();
        }

        public MenuResult(int capacity) {
            menuMap = new HashMap<>(capacity);
        }

        public JsBridgeError error;

        public Map<String, Menu> menuMap;
    }

    /**
     * For example, {"refresh":{"display":true}} gives one refresh entry with display true, while
     * {"close":{}} gives an error and an empty map.
     */
    public static MenuResult parse(String json) {
        MenuResult result = new MenuResult();

        try {
            JSONObject obj = new JSONObject(json);
            List<String> btnList = getSupportedBn();
            Iterator<String> it = obj.keys();
            // Any key that is not a supported button makes the whole menu invalid
            while (it.hasNext()) {
                String key = it.next();
                if (!btnList.contains(key)) {
                    result.error = new JsBridgeError(4040401L);
                    return result;
                }
            }

            if (obj.has(BTN_REFRESH)) {
                Menu menu = new Menu();
                menu.display = true;
                // getJSONObject throws when the value is not an object, which turns the result
                // into a parse error; a refresh entry already put in the map stays there if share
                // fails later.
                JSONObject refreshJson = obj.getJSONObject(BTN_REFRESH);
                menu.display = refreshJson.optBoolean("display");
                menu.btnType = BTN_REFRESH;
                result.menuMap.put(BTN_REFRESH, menu);
            }
            if (obj.has(BTN_SHARE)) {
                Menu menu = new Menu();
                menu.display = true;
                JSONObject shareJson = obj.getJSONObject(BTN_SHARE);
                menu.display = shareJson.optBoolean("display");
                if (shareJson.has("config")) {
                    // The config is serialized back to a string because parseShareContent takes a
                    // string.
                    menu.shareConfig = shareJson.getJSONObject("config").toString();
                    if (!TextUtils.isEmpty(menu.shareConfig)) {
                        JSShareCreator.Content content = JSShareCreator.parseShareContent(menu.shareConfig);
                        menu.shareContent = content;
                        // The share entry is still stored below even when its content has an
                        // error.
                        if (content.error != null) {
                            result.error = content.error;
                        }
                    }
                }
                menu.btnType = BTN_SHARE;
                result.menuMap.put(BTN_SHARE, menu);
            }

        } catch (JSONException e) {
            result.error = JsBridgeError.jsonParseError();
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
