/*
 * Binds QQ from the user center while logged in as a guest. The server records the bind at once,
 * but Unity's onBindAccountSuccess only comes after the close button, followed by
 * onCloseUserCenter.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** The user center's bind buttons; Unity hears of the binding when the user center closes. */
public class UserCenterBindTest extends SocialHarness {

    @Test
    public void qqBoundFromTheUserCenter() throws Exception {
        start();
        String fpid = loggedIn(1, 1).getString("fpid");
        account("showUserCenter");

        tap("bind_qq_tv");
        String qq = new JSONObject(StandInServer.account(fpid)).getJSONObject("platform_ids").getString("qq");
        // No event yet: the binding is reported only once the user center is closed.
        assertEquals(0, events("onBindAccountSuccess").size());
        tap("com_obterex_sdk_account_close_button");

        JSONObject session = new JSONObject(event("onBindAccountSuccess", 1).getString("msg"));
        assertEquals(fpid, session.getString("fpid"));
        assertEquals(qq, session.getString("sns_id"));
        event("onCloseUserCenter", 1);
    }
}
