/*
 * Logs in as a guest, enters the game server, and sends from Unity a session start, a custom
 * event, a payment, a bizlog, a new user and a session end. Each collector record is checked for
 * its stream tag and its signature with BI_APP. Each must also carry the same app id, session id
 * and user id. A few properties are then checked per event.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The game's BI events from Unity inside ddOpenSDKGameServerIn: each a signed post to the collector on its stream
 * ("3001.core", ".custom", ".bizlog") with the game's app id, the player's id and one session id.
 */
public class BiGameEventsTest extends CollectorHarness {

    /**
     * A payment as Unity sends it. Only amount, order number, product id and count are checked, as
     * they reappear in the payment properties.
     */
    static final String PAYMENT = "{\"orderNum\":\"o1\",\"amount\":\"600\",\"appserverid\":1,\"exchangeRate\":10,"
            + "\"productId\":\"p1\",\"productCount\":1,\"productName\":\"gems\",\"productDesc\":\"60 gems\","
            + "\"through_cargo\":\"x\",\"balance\":\"0\",\"vip\":\"1\",\"lv\":\"3\",\"partyName\":\"pt\","
            + "\"roleName\":\"hero\",\"roleId\":\"r1\",\"serverName\":\"s1\",\"company\":\"c\",\"currencyName\":\"gem\"}";

    @Test
    public void theGameServerSessionSendsTheGamesEventsSigned() throws Exception {
        String fpid = new JSONObject(loginAsGuest()).getString("fpid");
        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "{\"lv\":3}");
        DDSdkUnityWrapper.ddOpenSDKBiPayment(PAYMENT);
        DDSdkUnityWrapper.ddOpenSDKBiZLog(12, "bad thing", "stack here", "{\"k\":\"v\"}");
        DDSdkUnityWrapper.ddOpenSDKBiNewUser();
        DDSdkUnityWrapper.ddOpenSDKBiSessionEnd();
        settle();

        JSONObject start = biRecord("session_start");
        String sessionId = start.getJSONObject("body").getString("session_id");
        // The session id is "a", then the app id, then the fpid, then exactly 13 digits.
        assertTrue(sessionId, sessionId.matches("a" + BI_APP + fpid + "\\d{13}"));
        // Pairs of an event name and its tag suffix. The bizlog record is looked up under BI_APP +
        // ".bizlog", not under an event name.
        String[][] streams = {{"session_start", ".core"}, {"level_up", ".custom"}, {"payment", ".core"},
                {BI_APP + ".bizlog", ".bizlog"}, {"new_user", ".core"}, {"session_end", ".core"}};
        for (String[] stream : streams) {
            JSONObject record = biRecord(stream[0]);
            assertEquals(BI_APP + stream[1], record.getJSONObject("params").getString("tag"));
            assertSigned(record, BI_APP);
            JSONObject body = record.getJSONObject("body");
            assertEquals(BI_APP, body.getString("app_id"));
            assertEquals(sessionId, body.getString("session_id"));
            assertEquals(fpid, body.getString("user_id"));
        }
        assertEquals(3, biRecord("level_up").getJSONObject("body").getJSONObject("properties").getInt("lv"));
        JSONObject pay = biRecord("payment").getJSONObject("body").getJSONObject("properties");
        // The amount "600" from Unity is posted as "6".
        assertEquals("6", pay.getString("amount"));
        assertEquals("o1", pay.getString("transaction_id"));
        assertEquals("p1", pay.getString("iap_product_id"));
        assertEquals(1, pay.getInt("product_count"));
        JSONObject zlog = biRecord(BI_APP + ".bizlog").getJSONObject("body");
        assertEquals(12, zlog.getInt("error_code"));
        assertEquals("stack here", zlog.getString("log_content"));
        assertEquals("v", zlog.getJSONObject("properties").getString("k"));
        JSONObject newUser = biRecord("new_user").getJSONObject("body").getJSONObject("properties");
        assertEquals(fpid, newUser.getString("fpid"));
        long createdSeconds = new JSONObject(StandInServer.account(fpid)).getLong("created_ts");
        // The server keeps created_ts in seconds and the event carries milliseconds, hence the
        // factor of 1000.
        assertEquals(String.valueOf(createdSeconds * 1000), newUser.getString("created_ts"));
        // session_length is only checked to be non-negative, since the start and the end come
        // within one settle.
        assertTrue(biRecord("session_end").getJSONObject("body").getJSONObject("properties").getLong("session_length") >= 0);
    }
}
