/*
 * Extends the core session with the mobile number and passes every other field to the core
 * constructor unchanged.
 */
package com.wellaza.sdk.ddphoneloginlib;

/**
 * A phone-login session: the core session plus the mobile number it was opened with. Stored
 * (writeObject) and passed in intents as Serializable.
 */
public class UserSession extends com.wellaza.sdk.core.bean.UserSession {
    /**
     * Kept fixed so stored sessions stay readable; changing it makes readObject in the core store
     * return null for sessions saved earlier.
     */
    private static final long serialVersionUID = 1L;

    private final String mobile;

    public UserSession(String fpid, String sessionKey, String channelUid, String channelToken, long expireIn, long fpidCreateTs, String mobile, boolean isNewUser, boolean isIdCard) {
        super(fpid, sessionKey, channelUid, channelToken, expireIn, fpidCreateTs, isNewUser, isIdCard);
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
