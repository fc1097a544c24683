/*
 * Stand-in for the TapTap sign-in SDK (TapSDK's TapLoginHelper): the TapTap app that signs the user in is not
 * here. Called members only. startTapLogin answers on the main thread through the registered callback, as the
 * TapTap app does once the user has chosen: the phone's TapTap user signs in.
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

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String tapUser = "tap_player";
    private static String clientId;
    private static TapLoginResultCallback loginCallback;
    private static AccessToken currentAccessToken;
    private static Profile currentProfile;

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    /**
     * The activity and permissions are ignored, and the callback only ever gets onLoginSuccess,
     * never onLoginCancel or onLoginError, unlike TapSDK, where the user can back out or sign-in
     * can fail.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess(signIn());
                }
            }
        });
    }

    /** The signed-in user: the openid is per game (client id) and TapTap user; each sign-in gets a new token. */
    private static AccessToken signIn() {
        String openid = UUID.nameUUIDFromBytes((clientId + ":" + tapUser).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        // The avatar is always empty in this stub, where TapSDK gives the user's avatar link.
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
