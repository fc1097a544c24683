package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.stubs.server.StandInServer;
import java.time.DayOfWeek;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A guest's visitorOnlineTime heartbeat: the first hint, a beat lost to the network, then the guest limit when the
 * hour is used up.
 */
public class GuestHeartbeatTest extends RealNameHarness {

    @Test
    public void guestIsLimitedWhenTheGuestAllowanceIsUsed() throws Exception {
        StandInServer.setTime(chinaTime(DayOfWeek.THURSDAY, 10, 0));
        String fpid = new JSONObject(loginAsGuest()).getString("fpid");
        // A guest's first hint carries a duration of 60.
        assertEquals(60, new JSONObject(events("onMinorInfoHint").get(0)).getInt("duration"));
        assertTrue(new JSONObject(events("onPlayingState").get(0)).getBoolean("isSuccessful"));

        // a heartbeat lost to the network: the next ones still come
        StandInServer.stop();
        waitMinutes(5);
        StandInServer.start();
        // Up to 15 more steps of 5 minutes, 75 minutes in all, stopping at the first limit event.
        // If none arrives, get(0) below fails.
        for (int i = 0; i < 15 && events("onGuestLimitedPlay").isEmpty(); i++) {
            waitMinutes(5);
        }
        JSONObject limited = new JSONObject(events("onGuestLimitedPlay").get(0));
        assertEquals(fpid, limited.getString("fpid"));
        assertEquals("Express", limited.getString("accountType"));
        // Compared as text, so the check does not depend on the JSON number type.
        String minutes = new JSONObject(StandInServer.account(fpid)).get("minutes").toString();
        waitMinutes(10);
        assertEquals("the heartbeat stopped", minutes, new JSONObject(StandInServer.account(fpid)).get("minutes").toString());
        // Only one limit event after the extra 10 minutes.
        assertEquals(1, events("onGuestLimitedPlay").size());
    }
}
