/*
 * Holds a channel user id and token that are set together through setBasicParams; both stay null
 * until it is called.
 */
package com.wellaza.sdk.funpluscommon.params;

/**
 * The channel's own user id and token from a login, kept beside the core session.
 */
public class LoginParam {
    private String uid;
    private String token;

    public void setBasicParams(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
