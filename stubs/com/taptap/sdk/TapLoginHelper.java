/*
 * Stand-in for the TapTap sign-in SDK (TapSDK's TapLoginHelper): the TapTap app that signs the user in is not
 * here. Called members only. startTapLogin answers on the main thread through the registered callback, as the
 * TapTap app does once the user has chosen: the phone's TapTap user signs in. A test may make the next login
 * answer onLoginCancel or onLoginError (answerNextWithCancel / answerNextWithError) and may sign in as another
 * TapTap user (setTapUser).
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError globalError);
    }

    private static final int ANSWER_SUCCESS = 0;
    private static final int ANSWER_CANCEL = 1;
    private static final int ANSWER_ERROR = 2;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static String tapUser = "tap_player";
    private static int nextAnswer = ANSWER_SUCCESS;
    private static String nextErrorMessage;
    private static String clientId;
    private static TapLoginResultCallback loginCallback;
    private static AccessToken currentAccessToken;
    private static Profile currentProfile;

    /** For tests: the TapTap user the next logins sign in as (each user has its own openid per game). */
    public static synchronized void setTapUser(String user) {
        tapUser = user;
    }

    /** For tests: the next login answers onLoginCancel (the user backs out of TapTap). */
    public static synchronized void answerNextWithCancel() {
        nextAnswer = ANSWER_CANCEL;
    }

    /** For tests: the next login answers onLoginError with this message. */
    public static synchronized void answerNextWithError(String message) {
        nextAnswer = ANSWER_ERROR;
        nextErrorMessage = message;
    }

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        final int answer = takeAnswer();
        final String errorMessage = nextErrorMessage;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback == null) {
                    return;
                }
                if (answer == ANSWER_CANCEL) {
                    loginCallback.onLoginCancel();
                } else if (answer == ANSWER_ERROR) {
                    loginCallback.onLoginError(new AccountGlobalError(errorMessage));
                } else {
                    loginCallback.onLoginSuccess(signIn());
                }
            }
        });
    }

    private static synchronized int takeAnswer() {
        int answer = nextAnswer;
        nextAnswer = ANSWER_SUCCESS;
        return answer;
    }

    /** The signed-in user: the openid is per game (client id) and TapTap user; each sign-in gets a new token. */
    private static AccessToken signIn() {
        String openid = UUID.nameUUIDFromBytes((clientId + ":" + tapUser).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        currentProfile = new Profile(openid, tapUser, "");
        currentAccessToken = new AccessToken(randomHex(), randomHex());
        return currentAccessToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentAccessToken = null;
        currentProfile = null;
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
