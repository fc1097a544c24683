/*
 * Checks that a guid set by the game after install survives a second init and is sent with the
 * guest login. The server's account record for the fpid returned by the login must carry that
 * guid.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

public class GuidTest extends AppHarness {

    @Test
    public void guidSetByTheGameIsKeptAtInitAndSentWithTheGuestLogin() throws Exception {
        init();
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("setGuid", "com.obterex.sdk.ObterexSdk", "guid-42");
        settle();
        // The second init comes after setGuid, so it must keep the value rather than reset it.
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        // The fpid from the login reply is the key used to look up the account in StandInServer.
        String fpid = new JSONObject(message("onDDSdkLoginSuccess")).getString("fpid");
        assertEquals("guid-42", new JSONObject(StandInServer.account(fpid)).getString("guid"));
    }
}
