package com.normezo.passport.entity;

/**
 * A login to the user service by e-mail or phone number: the tokens that its redirect carried,
 * kept per account on the phone.
 */
public class LoginInfo {
    private String email;
    private String phoneNumber;
    private String oauthId;
    private String region;
    private String state;
    private String token;
    private String refresh;
    private long expiration;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return "LoginInfo[email=" + email + ", phone=" + phoneNumber + ", sub=" + oauthId + ", region=" + region
                + ", expiration=" + expiration + "]";
    }
}
