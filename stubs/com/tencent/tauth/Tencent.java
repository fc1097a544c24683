/*
 * Stand-in for QQ Connect's Tencent (the QQ sign-in and share SDK; the QQ app is not here):
 * login signs in the stand-in's QQ user and answers the listener's onComplete with the session QQ
 * hands back (openid, access_token, expires_in); shareToQQ / shareToQzone answer onComplete. Each
 * answer is posted on the main looper, as QQ's answer arrives once the app is back in front, and goes
 * straight to the listener passed to the call, so no activity result carries one
 * (onActivityResultData / handleResultData find nothing to deliver). The session is kept on the
 * instance until logout. A test may make the next login or share answer onCancel or onError
 * (answerNextWithCancel / answerNextWithError) and may read what the last share carried
 * (lastShareTarget, lastShareParams).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String TAG = "Tencent";
    private static final int ANSWER_COMPLETE = 0;
    private static final int ANSWER_CANCEL = 1;
    private static final int ANSWER_ERROR = 2;
    /** What QQ grants a session for: 90 days, in seconds. */
    private static final long EXPIRES_IN = 7776000L;

    private static final Map<String, Tencent> instances = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private static String qqUser = "qq_user";
    private static int nextAnswer = ANSWER_COMPLETE;
    private static int nextErrorCode;
    private static String nextErrorMessage;
    private static String lastShareTarget;
    private static Bundle lastShareParams;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** One instance per app id, as the SDK keeps it. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    /** For tests: the next login or share answers onCancel (the user backs out of QQ). */
    public static synchronized void answerNextWithCancel() {
        nextAnswer = ANSWER_CANCEL;
    }

    /** For tests: the next login or share answers onError with this code and message. */
    public static synchronized void answerNextWithError(int errorCode, String errorMessage) {
        nextAnswer = ANSWER_ERROR;
        nextErrorCode = errorCode;
        nextErrorMessage = errorMessage;
    }

    /** For tests: where the last share went ("QQ" or "Qzone"), or null. */
    public static synchronized String lastShareTarget() {
        return lastShareTarget;
    }

    /** For tests: the params of the last share, or null. */
    public static synchronized Bundle lastShareParams() {
        return lastShareParams;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        Log.i(TAG, "login app " + appId + " scope " + scope);
        final int answer = takeAnswer();
        final UiError error = answer == ANSWER_ERROR ? new UiError(nextErrorCode, nextErrorMessage, null) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == ANSWER_COMPLETE) {
                    listener.onComplete(signIn());
                } else {
                    answer(answer, error, null, listener);
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("Qzone", params, listener);
    }

    /** The answers of this stand-in go straight to the listeners, so no activity result carries one. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        Log.i(TAG, "share to " + target + " app " + appId + ": " + params);
        synchronized (Tencent.class) {
            lastShareTarget = target;
            lastShareParams = params;
        }
        final int answer = takeAnswer();
        final UiError error = answer == ANSWER_ERROR ? new UiError(nextErrorCode, nextErrorMessage, null) : null;
        final JSONObject done = new JSONObject();
        try {
            done.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer(answer, error, done, listener);
            }
        });
    }

    private static void answer(int answer, UiError error, Object response, IUiListener listener) {
        if (answer == ANSWER_CANCEL) {
            listener.onCancel();
        } else if (answer == ANSWER_ERROR) {
            listener.onError(error);
        } else {
            listener.onComplete(response);
        }
    }

    private static synchronized int takeAnswer() {
        int answer = nextAnswer;
        nextAnswer = ANSWER_COMPLETE;
        return answer;
    }

    /** The session QQ hands back for the signed-in user; kept on this instance as the SDK does. */
    private JSONObject signIn() {
        byte[] token = new byte[16];
        random.nextBytes(token);
        // The openid here is derived from the app id and qqUser, so every login for one app id
        // gets the same openid; in QQ Connect the openid comes from Tencent's servers for the QQ
        // account that signed in.
        openId = hex(md5(appId + ":" + qqUser)).toUpperCase();
        accessToken = hex(token).toUpperCase();
        expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        JSONObject session = new JSONObject();
        try {
            session.put("ret", 0);
            session.put("openid", openId);
            session.put("access_token", accessToken);
            session.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "login answers openid " + openId);
        return session;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
