/*
 * Drives the BI calls through the wrapper in one test and reads back what the BI collector
 * received, through the harness. The first half calls everything before ddOpenSDKGameServerIn; the
 * second half runs a session cycle inside it and then leaves with ddOpeSDKGameServerOut. A refusal
 * reaches the test as an UnRunSessionStartExcption thrown straight out of the call, so each call
 * that must fail goes through assertRefused. Every batch of calls is followed by settle() before
 * the collector is read.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellaza.sdk.core.collection.biException.UnRunSessionStartExcption;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules the BI calls rest on: KPI events only inside ddOpenSDKGameServerIn ... ddOpeSDKGameServerOut (custom
 * events and new_user anywhere), one session_start per session and a new session after session_end, empty
 * names or properties, or properties that are no JSON object, dropped, a payment without a session kept for later, and the session id of an event sent
 * before any login: "a@<time>_emptySessionId" (bizlog "a@<time>"), the time it is built at.
 */
public class BiSessionRulesTest extends CollectorHarness {

    @Test
    public void kpiEventsNeedTheGameServerAndEmptyEventsAreDropped() throws Exception {
        init();
        // Session start and end are refused before the game-server entry, but the custom,
        // new_user, payment and bizlog calls below must not throw, since any exception there ends
        // the test.
        assertRefused(DDSdkUnityWrapper::ddOpenSDKBiSessionStart);
        assertRefused(DDSdkUnityWrapper::ddOpenSDKBiSessionEnd);
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "{\"lv\":3}");
        // Of the four custom calls only the first may be posted: empty properties, text that is
        // not a JSON object, and an empty name are all dropped, so exactly one level_up body is
        // expected.
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "");
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "lv=4");
        DDSdkUnityWrapper.ddOpenSDKBiCustome("", "{\"lv\":4}");
        DDSdkUnityWrapper.ddOpenSDKBiNewUser();
        // With no session the payment is not posted; its JSON is kept in local storage under
        // delay_bi_payment, where its product id is read back below.
        DDSdkUnityWrapper.ddOpenSDKBiPayment(BiGameEventsTest.PAYMENT);
        DDSdkUnityWrapper.ddOpenSDKBiZLog(7, "oops", "", "");
        settle();
        assertEquals(1, bodies("bi", "level_up").size());
        assertEquals(1, bodies("bi", "new_user").size());
        // Both counts must be zero, and a sum of zero proves that, since neither count can be
        // negative.
        assertEquals(0, bodies("bi", "session_start").size() + bodies("bi", "payment").size());
        assertEquals("p1", new JSONObject(LocalStorageUtils.retrieve("delay_bi_payment", "{}")).getString("iap_product_id"));
        // Before any login the session id carries the time it was built; assertEmptySession takes
        // that time from the capture group and compares it with the event's ts.
        assertEmptySession(bodies("bi", "level_up").get(0), "a@(\\d+)_emptySessionId");
        assertEmptySession(biRecord(BI_APP + ".bizlog").getJSONObject("body"), "a@(\\d+)");

        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        // The second start in the same session is not posted, and after session_end the next start
        // opens a new session, which gives two starts in total.
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpenSDKBiSessionEnd();
        settle();
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpeSDKGameServerOut();
        // After leaving the game server the end is refused again, so the second session never gets
        // a session_end and only one end is counted.
        assertRefused(DDSdkUnityWrapper::ddOpenSDKBiSessionEnd);
        settle();
        assertEquals(2, bodies("bi", "session_start").size());
        assertEquals(1, bodies("bi", "session_end").size());
        // A session started after session_end gets a fresh id.
        assertNotEquals(bodies("bi", "session_start").get(0).getString("session_id"),
                bodies("bi", "session_start").get(1).getString("session_id"));
    }

    /**
     * Passes only when the call throws UnRunSessionStartExcption. Any other exception propagates
     * and fails the test, and a normal return reaches fail(), whose AssertionError is not caught
     * here.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("a KPI event was accepted outside the game server");
        } catch (UnRunSessionStartExcption expected) {
            // as the code checks
        }
    }

    /**
     * The pattern must match the whole id, because String.matches anchors it, and its one group
     * must hold the time. For example, "a@5000_emptySessionId" with ts 5400 passes, since the 400
     * ms gap is under one minute.
     */
    private static void assertEmptySession(JSONObject body, String pattern) throws Exception {
        String sessionId = body.getString("session_id");
        assertTrue(sessionId, sessionId.matches(pattern));
        // The pattern matches the whole id, so replaceAll leaves only the captured time.
        long built = Long.parseLong(sessionId.replaceAll(pattern, "$1"));
        assertTrue(sessionId + " vs ts " + body.get("ts"), Math.abs(built - body.getLong("ts")) < 60_000);
    }
}
