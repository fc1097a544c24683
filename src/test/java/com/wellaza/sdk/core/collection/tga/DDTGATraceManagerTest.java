/*
 * Checks the TGA collector after a guest login, in two phases set by the dd_tga_account_id_custom
 * flag in local storage. With the flag true, ddOpenSDTgaLoginByCustomId sets the account id, so a
 * track sent before it has none and the user_add sent after it carries "cust42". With the flag
 * false, a logout and a fresh login make the fpid the account id. Every TGA body must carry app_id
 * 3001 and the distinct id read right after the first login.
 */
package com.wellaza.sdk.core.collection.tga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wellaza.sdk.core.collection.CollectorHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import org.json.JSONObject;
import org.junit.Test;

/**
 * TGA from Unity: events with or without properties (bad JSON only logged), user properties by operation
 * number, the account id (set by ddOpenSDTgaLoginByCustomId where the game's dd_tga_account_id_custom says so,
 * else the fpid at login), and the visitor id every TGA post carries.
 */
public class DDTGATraceManagerTest extends CollectorHarness {

    @Test
    public void eventsUserPropertiesAndTheVisitorIdReachTheTgaCollector() throws Exception {
        // the game sets the account id itself: a login leaves it
        LocalStorageUtils.save("dd_tga_account_id_custom", true);
        loginAsGuest();
        String distinctId = DDSdkUnityWrapper.ddOpenSDKGetDistinctId();
        // Three open_shop traces: empty properties posts an empty object, valid JSON posts its
        // fields, and bad JSON posts nothing. The loop below fails on a second plain or shop body,
        // so the bad one must not turn into an empty post.
        DDSdkUnityWrapper.ddOpenSDKTGATrace("open_shop", "");
        DDSdkUnityWrapper.ddOpenSDKTGATrace("open_shop", "{\"shop\":1}");
        DDSdkUnityWrapper.ddOpenSDKTGATrace("open_shop", "{bad");
        DDSdkUnityWrapper.ddOpenSDTgaLoginByCustomId("cust42");
        // Only one user_add may arrive, and it must carry gold 5 from operation 2; a second one
        // fails the loop below.
        DDSdkUnityWrapper.ddOpenSDKTGAUserSet("{\"gold\":5}", 2);
        DDSdkUnityWrapper.ddOpenSDKTGAUserSet("{\"gold\":5}", 9);
        DDSdkUnityWrapper.ddOpenSDKTGAUserSet("", 0);
        settle();

        JSONObject plain = null;
        JSONObject withShop = null;
        JSONObject userAdd = null;
        for (JSONObject record : received("tga")) {
            JSONObject body = record.getJSONObject("body");
            assertEquals("3001", body.getString("app_id"));
            assertEquals(distinctId, body.getString("distinct_id"));
            // Bodies are sorted by event and type: open_shop tracks split on whether properties
            // has shop, and other bodies on type user_add. Each assertEquals(null, ...) lets a
            // slot take exactly one body.
            if (body.optString("event").equals("open_shop")) {
                assertEquals("track", body.getString("type"));
                if (body.getJSONObject("properties").has("shop")) {
                    assertEquals(null, withShop);
                    withShop = body;
                } else {
                    assertEquals(null, plain);
                    plain = body;
                }
            } else if (body.getString("type").equals("user_add")) {
                assertEquals(null, userAdd);
                userAdd = body;
            }
        }
        assertEquals(0, plain.getJSONObject("properties").length());
        assertEquals(1, withShop.getJSONObject("properties").getInt("shop"));
        // The shop track was sent before the custom id was set, so it has no account_id.
        assertFalse(withShop.has("account_id"));
        assertEquals(5, userAdd.getJSONObject("properties").getInt("gold"));
        assertEquals("cust42", userAdd.getString("account_id"));

        // as served, the login makes the fpid the account id
        LocalStorageUtils.save("dd_tga_account_id_custom", false);
        DDSdkUnityWrapper.ddOpenSDKLogout();
        DDSdkUnityWrapper.ddOpenSDKLogin();
        // The guest login already sent one onDDSdkLoginSuccess, so a count of two marks this new
        // login.
        until(() -> messages("onDDSdkLoginSuccess").size() == 2);
        String fpid = new JSONObject(message("onDDSdkLoginSuccess")).getString("fpid");
        DDSdkUnityWrapper.ddOpenSDKTGATrace("chapter_done", "{\"chapter\":4}");
        settle();
        assertEquals(fpid, bodies("tga", "chapter_done").get(0).getString("account_id"));
    }
}
