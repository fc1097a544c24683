/*
 * After a guest login, loads and shows a rewarded video through ObterexAdvertisingWarrper. It
 * checks hasAdLoaded before, after the load and after the show, the RUM log of the load, and the
 * order of the callbacks the show sends Unity. Showing uses up the load, so hasAdLoaded ends
 * false.
 */
package com.obterex.sdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** The rewarded video as Unity runs it through ObterexAdvertisingWarrper, after a guest login. */
public class RewardedAdTest extends AppHarness {

    @Test
    public void loadedVideoPlaysToTheEndAndRewards() throws Exception {
        loginAsGuest();
        // The guest login alone has already initialised ads once.
        assertEquals(1, events("onAdInitSuccessful").size());
        ObterexAdvertisingWarrper ads = new ObterexAdvertisingWarrper();
        assertFalse(ads.hasAdLoaded());

        ads.loadAd("unit_a");
        settle();
        assertEquals("unit_a", new JSONObject(events("onAdLoaded").get(0)).getString("adUnitId"));
        assertTrue(ads.hasAdLoaded());
        // the RUM logs of a load carry the install id and that load's own id
        String loaded = null;
        // Scans every RUM request received and keeps the last one with ad-loaded-success.
        for (String request : StandInServer.received("rum")) {
            if (request.contains("ad-loaded-success")) {
                // Backslashes are stripped so the escaped quotes inside the logged JSON match the
                // plain patterns below.
                loaded = request.replace("\\", "");
            }
        }
        assertTrue("no RUM log of the load", loaded != null);
        assertTrue(loaded, loaded.contains("\"primaryId\": \"" + ObterexAdvertising.InstallId + "\""));
        // secondaryId is 36 characters of hex digits and hyphens, the shape of a UUID string.
        assertTrue(loaded, loaded.matches("(?s).*\"secondaryId\": \"[0-9a-f-]{36}\".*"));

        ads.showAd("unit_a");
        settle();
        List<String> order = new ArrayList<>();
        for (String payload : messages("onDDSdkCommonCallBack")) {
            JSONObject event = new JSONObject(payload);
            // Keeps only this unit's events and drops onAdLoaded, which came from the earlier load
            // and not from the show.
            if ("unit_a".equals(event.optString("adUnitId")) && !"onAdLoaded".equals(event.getString("type"))) {
                order.add(event.getString("type"));
            }
        }
        assertEquals(List.of("onAdOpened", "onAdFinished", "onRewarded", "onAdClosed"), order);
        assertFalse(ads.hasAdLoaded());
    }
}
