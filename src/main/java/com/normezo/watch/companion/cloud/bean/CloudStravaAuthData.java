/*
 * Carries an authorization record from an outside service as plain properties that Gson can fill:
 * token, expiry, source, extra data and a validity flag. Only thirdName needs an annotation,
 * because its JSON key is third_name. The other fields bind by their Java names.
 */
package com.normezo.watch.companion.cloud.bean;

import com.google.gson.annotations.SerializedName;

public class CloudStravaAuthData {

    private long expire;
    private String extra;
    /**
     * Gson binds this field by the name isAuthValid, while the accessors are isAuthValid() and
     * setAuthValid().
     */
    private boolean isAuthValid;
    private String source;

    @SerializedName("third_name")
    private String thirdName;

    private String token;

    public long getExpire() {
        return expire;
    }

    public String getExtra() {
        return extra;
    }

    public String getSource() {
        return source;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getToken() {
        return token;
    }

    public boolean isAuthValid() {
        return isAuthValid;
    }

    public void setAuthValid(boolean mAuthValid) {
        this.isAuthValid = mAuthValid;
    }

    public void setExpire(long mExpire) {
        this.expire = mExpire;
    }

    public void setExtra(String mExtra) {
        this.extra = mExtra;
    }

    public void setSource(String mSource) {
        this.source = mSource;
    }

    public void setThirdName(String mThirdName) {
        this.thirdName = mThirdName;
    }

    public void setToken(String mToken) {
        this.token = mToken;
    }

    /**
     * Prints only thirdName, expire, extra and the validity flag; token and source are not
     * included in the string.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("ThirdName : ");
        builder.append(thirdName);
        builder.append(", Expire : ");
        builder.append(expire);
        builder.append(", Extra : ");
        builder.append(extra);
        builder.append(", IsAuthValid : ");
        builder.append(isAuthValid);
        builder.append(">");
        return builder.toString();
    }
}
