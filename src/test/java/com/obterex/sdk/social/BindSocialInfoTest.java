/*
 * Binds QQ to a guest, then calls bindSocialInfo and expects its answer to list just the bound QQ
 * id.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** bindSocialInfo reads the account's bound platform ids from the passport. */
public class BindSocialInfoTest extends SocialHarness {

    @Test
    public void bindSocialInfoListsTheBoundPlatformIds() throws Exception {
        start();
        loggedIn(1, 1);
        account("bindQQ");
        String qq = new JSONObject(event("onBindAccountSuccess", 1).getString("msg")).getString("sns_id");
        // Two onBindSocialInfo events, after the login and after the binding, come first, so the
        // call's answer is the third.
        event("onBindSocialInfo", 2); // the app's own, after the login and after the binding

        account("bindSocialInfo");

        JSONObject info = event("onBindSocialInfo", 3);
        assertEquals(true, info.getBoolean("isSuccess"));
        // msg is a JSON array string holding only the QQ sns_id.
        assertEquals(new JSONArray().put(qq).toString(), info.getString("msg"));
    }
}
