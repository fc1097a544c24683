/*
 * With WeChat installed, logs in with type 2 and checks the session: it must be a WeChat one named
 * wx_player, whose sns_id joins the account's wx platform id and union id.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** Login type WeChat: WeChat signs the user in, the app reads the user from WeChat's API and logs in. */
public class WechatLoginTest extends SocialHarness {

    @Test
    public void weChatLoginReachesUnityWithTheAccountOfThatWeChatUser() throws Exception {
        installWeChat();
        start();
        // Type 2 is WeChat; without installWeChat above, this login fails, as
        // WechatNotInstalledTest shows.
        JSONObject session = loggedIn(2, 1);

        assertEquals("WeChat", session.getString("account_type"));
        assertEquals("wx_player", session.getString("sns_name"));
        JSONObject account = new JSONObject(StandInServer.account(session.getString("fpid")));
        // sns_id: platform id and union id
        assertEquals(account.getJSONObject("platform_ids").getString("wx") + ":" + account.getString("union_id"),
                session.getString("sns_id"));
    }
}
