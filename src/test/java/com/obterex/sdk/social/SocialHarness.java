/*
 * Adds the Unity calls the social tests share to AppHarness. start initialises the SDK and accepts
 * the consent dialog, and login sets a type and logs in. await and event poll Unity's messages or
 * common callbacks until the count-th one has arrived. Tests call start before any login, bind or
 * share.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.List;
import java.util.function.Supplier;
import org.json.JSONObject;

/**
 * AppHarness with Unity's social calls, and waits for an answer that may take longer than one settle() on a busy
 * machine.
 */
public abstract class SocialHarness extends AppHarness {

    /** setGameObject + ddOpenSDKInit, the privacy consent accepted. */
    protected static void start() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        await("onDDSdkInitSuccess", 1);
        // Waiting for onDDSdkInitSuccess first gives the consent dialog time to show before it is
        // tapped.
        tap("fp__core_dialog_positive");
    }

    /** A login of that DDSdk.LoginType ordinal (0 the login window, 1 guest, 2 WeChat, 3 QQ). */
    protected static void login(int loginType) {
        DDSdkUnityWrapper.ddOpenSDKSetLginType(loginType);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
    }

    /** Logs in (type) and gives the session of the count-th onDDSdkLoginSuccess. */
    protected static JSONObject loggedIn(int loginType, int count) throws Exception {
        login(loginType);
        return new JSONObject(new JSONObject(await("onDDSdkLoginSuccess", count)).getString("msg"));
    }

    /** The count-th payload Unity got for that method, waiting for it. */
    protected static String await(String method, int count) {
        return waitFor(count, () -> messages(method));
    }

    /** The count-th onDDSdkCommonCallBack of that type, waiting for it. */
    protected static JSONObject event(String type, int count) throws Exception {
        return new JSONObject(waitFor(count, () -> events(type)));
    }

    /**
     * Settles at most 40 times and stops early once count entries exist; for example, with count 2
     * and one message it settles until a second appears. The assert then fails with the list
     * shown. count is 1-based, so count 2 returns index 1.
     */
    private static String waitFor(int count, Supplier<List<String>> got) {
        for (int i = 0; i < 40 && got.get().size() < count; i++) {
            settle();
        }
        assertTrue("got " + got.get(), got.get().size() >= count);
        return got.get().get(count - 1);
    }
}
