package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The account's user as the ID server returns it with a login.
 */
public class UserInfo {
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("third_id")
    private String thirdId;
    private RegistInfo registInfo;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThirdId() {
        return thirdId;
    }

    public RegistInfo getRegistInfo() {
        return registInfo;
    }

    public void setRegistInfo(RegistInfo registInfo) {
        this.registInfo = registInfo;
    }

    @Override
    public String toString() {
        return "UserInfo[nickName=" + nickName + ", thirdId=" + thirdId + ", region="
                + (registInfo == null ? null : registInfo.getRegion()) + "]";
    }

    /**
     * Where the account was registered.
     */
    public static class RegistInfo {
        @SerializedName("region")
        private String region;

        public String getRegion() {
            return region;
        }
    }
}
