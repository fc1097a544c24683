/*
 * Logs in through WeChat to make a WeChat account, then logs in as a guest and tries to bind the
 * same WeChat user. The binding fails with 2005, and the guest is left logged in without a WeChat
 * id.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** A WeChat user who already has an account can't be bound to another one. */
public class BoundToOtherAccountTest extends SocialHarness {

    @Test
    public void bindingAWeChatUserOfAnotherAccountAnswersItsErrorCode() throws Exception {
        installWeChat();
        start();
        String weChatFpid = loggedIn(2, 1).getString("fpid");
        // The wx platform id recorded for the WeChat account is what the error must name.
        String platformId = new JSONObject(StandInServer.account(weChatFpid)).getJSONObject("platform_ids").getString("wx");
        DDSdkUnityWrapper.ddOpenSDKLogout();
        // loggedIn(1, 2) is a guest login after the WeChat one.
        String guestFpid = loggedIn(1, 2).getString("fpid");

        account("bindWeChat");

        JSONObject error = new JSONObject(event("onBindAccountError", 1).getString("msg"));
        assertEquals(2005, error.getInt("errorCode"));
        // extra carries the platform id that is already taken.
        assertEquals(platformId, error.getString("extra"));
        assertEquals(guestFpid, DDSdkUnityWrapper.ddOpenSDKGetUid());
        // The guest account's platform_ids gained no wx entry.
        assertEquals(false, new JSONObject(StandInServer.account(guestFpid)).getJSONObject("platform_ids").has("wx"));
    }
}
