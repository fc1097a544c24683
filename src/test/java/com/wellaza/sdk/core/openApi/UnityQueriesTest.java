/*
 * Reads the wrapper's getters before and after a guest login. Before it there is no login and the
 * uid, token and session are empty strings. After it the uid is the fpid and the token the
 * sessionKey from the login message, and the session JSON carries both under fpid and session_key.
 * The login type is set by number and read back from DDSdk.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** The getters Unity calls, and the login type it sets. */
public class UnityQueriesTest extends AppHarness {

    @Test
    public void stateBeforeAndAfterLogin() throws Exception {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        assertEquals("obterex", DDSdkUnityWrapper.ddOpenSDKGetChannelName());
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetUid());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetToken());
        assertEquals("", DDSdkUnityWrapper.ddOpenSDKGetUserSession());

        JSONObject login = new JSONObject(loginAsGuest());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertEquals(DDSdk.LoginType.GUEST, DDSdk.getInstance().getLoginType());
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        // The uid and token come from the same login whose message was parsed above.
        assertEquals(login.getString("fpid"), DDSdkUnityWrapper.ddOpenSDKGetUid());
        assertEquals(login.getString("sessionKey"), DDSdkUnityWrapper.ddOpenSDKGetToken());
        JSONObject session = new JSONObject(DDSdkUnityWrapper.ddOpenSDKGetUserSession());
        assertEquals(login.getString("fpid"), session.getString("fpid"));
        assertEquals(login.getString("sessionKey"), session.getString("session_key"));
    }

    @Test
    public void anOutOfRangeLoginTypeFallsBackToTheDefault() {
        DDSdkUnityWrapper.ddOpenSDKSetLginType(2);
        DDSdkUnityWrapper.ddOpenSDKSetLginType(9);
        assertEquals(DDSdk.LoginType.DEFAULT, DDSdk.getInstance().getLoginType());
    }
}
