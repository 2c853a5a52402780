package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The third-party accounts bound to the account.
 */
public class BindList extends Entity {
    @SerializedName("accounts")
    private List<BindAccount> accounts;

    public List<BindAccount> getAccounts() {
        return accounts;
    }
}
