package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;

/** The getters and setters Unity calls, and the language. */
public class UnityQueriesTest extends AppHarness {

    @Test
    public void stateBeforeInitAfterInitAndAfterLogin() throws Exception {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        assertEquals(8, DDSdkUnityWrapper.ddOpenSDKGetChannelId());
        assertEquals("obterex", DDSdkUnityWrapper.ddOpenSDKGetChannelName());
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetUid());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetToken());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetUserSession());

        JSONObject login = new JSONObject(loginAsGuest());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertEquals(DDSdk.LoginType.GUEST, DDSdk.getInstance().getLoginType());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        assertEquals(login.getString("fpid"), DDSdkUnityWrapper.ddOpenSDKGetUid());
        assertEquals(login.getString("sessionKey"), DDSdkUnityWrapper.ddOpenSDKGetToken());
        JSONObject session = new JSONObject(DDSdkUnityWrapper.ddOpenSDKGetUserSession());
        assertEquals(login.getString("fpid"), session.getString("fpid"));
        assertEquals(login.getString("sessionKey"), session.getString("session_key"));
    }

    @Test
    public void settersKeepWhatTheGameGives() {
        DDSdkUnityWrapper.ddOpenSDKSetProductIds("[\"gem_60\",\"gem_300\"]");
        assertEquals(Arrays.asList("gem_60", "gem_300"), DDSdk.getInstance().mProductIds);
        DDSdkUnityWrapper.ddOpenSDKSetProductIds("gem_60");
        assertEquals(Arrays.asList("gem_60", "gem_300"), DDSdk.getInstance().mProductIds);

        DDSdkUnityWrapper.ddOpenSDKSetLginType(2);
        assertEquals(DDSdk.LoginType.WECHAT, DDSdk.getInstance().getLoginType());
        DDSdkUnityWrapper.ddOpenSDKSetLginType(9);
        assertEquals(DDSdk.LoginType.DEFAULT, DDSdk.getInstance().getLoginType());

        DDSdkUnityWrapper.ddOpenSDKSetRemateUrl("http://127.0.0.1:18080/client_api.php?ver=5", "http://127.0.0.1:18080");
        assertEquals("http://127.0.0.1:18080/client_api.php?ver=5", RemoteManager.getInstance().getLoginUrl());
        assertEquals("http://127.0.0.1:18080/payment/generate_channel_order/", RemoteManager.getInstance().getmPayUrl());

        // the language is for the international channel only: nothing opens, Unity hears nothing
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        int windows = Screen.roots().size();
        int messages = UnityPlayer.MESSAGES.size();
        DDSdkUnityWrapper.setSDKLanguage(DDSdk.Languages.EN);
        settle();
        assertEquals(windows, Screen.roots().size());
        assertEquals(messages, UnityPlayer.MESSAGES.size());
    }
}
