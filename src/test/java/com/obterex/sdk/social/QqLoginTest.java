/*
 * Logs in with type 3, which is QQ. It checks that the session is a QQ one whose sns_id is the qq
 * id on the server account for that fpid.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** Login type QQ: QQ hands back openid and token, the app logs in with them. */
public class QqLoginTest extends SocialHarness {

    @Test
    public void qqLoginReachesUnityWithTheAccountOfThatQqUser() throws Exception {
        start();
        // Type 3 is QQ; the 1 asks for the first login success.
        JSONObject session = loggedIn(3, 1);

        assertEquals("QQ", session.getString("account_type"));
        JSONObject account = new JSONObject(StandInServer.account(session.getString("fpid")));
        assertEquals(session.getString("sns_id"), account.getJSONObject("platform_ids").getString("qq"));
    }
}
