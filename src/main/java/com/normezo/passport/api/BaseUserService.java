package com.normezo.passport.api;

import com.normezo.passport.Configs;
import com.normezo.passport.PanLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What the user-service clients share: URLs on the user domain.
 */
public abstract class BaseUserService {

    /**
     * The user-domain URL of path, its two %s filled with the URL-encoded values.
     */
    protected String buildUrlByParams(String path, String first, String second) {
        try {
            String url = Configs.getUserDomain() + String.format(path, URLEncoder.encode(first, "UTF-8"),
                    URLEncoder.encode(second, "UTF-8"));
            PanLog.d("buildUrlByParams " + url);
            return url;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
