/*
 * Logs in as a guest, then runs bindWeChat and bindQQ through account(), each answered by the next
 * onBindAccountSuccess event. Both sessions must keep the guest's fpid, and the server account
 * must list the QQ id and the WeChat platform id.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** bindWeChat and bindQQ, run as supported methods, bind those users to the guest's account. */
public class SocialBindTest extends SocialHarness {

    @Test
    public void weChatAndQqAreBoundToTheLoggedInAccount() throws Exception {
        installWeChat();
        start();
        String fpid = loggedIn(1, 1).getString("fpid");

        account("bindWeChat");
        JSONObject wx = new JSONObject(event("onBindAccountSuccess", 1).getString("msg"));
        account("bindQQ");
        JSONObject qq = new JSONObject(event("onBindAccountSuccess", 2).getString("msg"));

        assertEquals(fpid, wx.getString("fpid"));
        assertEquals("WeChat", wx.getString("account_type"));
        assertEquals(fpid, qq.getString("fpid"));
        JSONObject ids = new JSONObject(StandInServer.account(fpid)).getJSONObject("platform_ids");
        assertEquals(qq.getString("sns_id"), ids.getString("qq"));
        // The WeChat sns_id is the platform id, a colon and more, so only that prefix is compared.
        assertEquals(true, wx.getString("sns_id").startsWith(ids.getString("wx") + ":"));
    }
}
