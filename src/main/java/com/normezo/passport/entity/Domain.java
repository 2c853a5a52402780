package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The ID server that holds an account.
 */
public class Domain {
    @SerializedName("id_dns")
    private String idDns;

    public Domain() {
    }

    public Domain(String idDns) {
        this.idDns = idDns;
    }

    public String getIdDns() {
        return idDns;
    }

    public void setIdDns(String idDns) {
        this.idDns = idDns;
    }

    @Override
    public String toString() {
        return "Domain[idDns=" + idDns + "]";
    }
}
