/*
 * Carries a logged-in user's session between the server answer, the core and the game. fromJson
 * turns the server's relative expiry into an absolute time, and toString turns it back into
 * seconds left. A session written with toString and read back with fromJson therefore keeps the
 * same expiry to within a second. All fields are final and set once in the constructor.
 */
package com.wellaza.sdk.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A logged-in user: the passport's fpid and session key, the channel's own uid and token, the
 * expiry as an absolute time in milliseconds and the creation time as the server sent it.
 * toString() gives the session as JSON with the server's keys, so it can be read back the way
 * a server answer is (DDSDKCore.persistUserSession).
 */
public class UserSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String fpid;
    private final String sessionKey;
    private final String channelUid;
    private final String channelToken;
    /**
     * Absolute expiry in epoch milliseconds, which DDSdk.ddOpenCheckLogin compares with the
     * current time.
     */
    private final long expireIn;
    private final long fpidCreateTs;
    private final boolean isNewUser;
    private final boolean isIdCard;

    public UserSession(String fpid, String sessionKey, String channelUid, String channelToken, long expireIn, long fpidCreateTs, boolean isNewUser, boolean isIdCard) {
        this.fpid = fpid;
        this.sessionKey = sessionKey;
        this.channelUid = channelUid;
        this.channelToken = channelToken;
        this.expireIn = expireIn;
        this.fpidCreateTs = fpidCreateTs;
        this.isNewUser = isNewUser;
        this.isIdCard = isIdCard;
    }

    /**
     * Builds the session from a server answer: fpid and session_key are required,
     * session_expire_in (seconds from now), created_ts, is_new and is_verify_id_card default to
     * 0 / false.
     */
    public static UserSession fromJson(JSONObject userJson, String channelUid, String channelToken) throws JSONException {
        String fpid = userJson.getString("fpid");
        String sessionKey = userJson.getString("session_key");
        // Seconds become an absolute time here: session_expire_in 3600 read at time T gives T +
        // 3,600,000 ms. A missing value gives T, so the session counts as expired at once.
        long expireIn = userJson.optLong("session_expire_in", 0) * 1000 + System.currentTimeMillis();
        return new UserSession(fpid, sessionKey, channelUid, channelToken, expireIn,
                userJson.optLong("created_ts", 0), userJson.optBoolean("is_new", false),
                userJson.optBoolean("is_verify_id_card", false));
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * When the session expires, in milliseconds since the epoch.
     */
    public long getExpireIn() {
        return expireIn;
    }

    public long getFpidCreateTs() {
        return fpidCreateTs;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isIdCard() {
        return isIdCard;
    }

    /**
     * session_expire_in is written as the seconds left, as the server sends it.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("fpid", fpid);
            json.put("session_key", sessionKey);
            // Integer division drops the part second, so 90,500 ms left is written as 90. An
            // expired session writes 0 rather than a negative number, so reading it back puts the
            // expiry at now, never earlier.
            json.put("session_expire_in", Math.max(0, (expireIn - System.currentTimeMillis()) / 1000));
            json.put("created_ts", fpidCreateTs);
            json.put("is_new", isNewUser);
            json.put("is_verify_id_card", isIdCard);
            json.put("channel_uid", channelUid);
            json.put("channel_token", channelToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
