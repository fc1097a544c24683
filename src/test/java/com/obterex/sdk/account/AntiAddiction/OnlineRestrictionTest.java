/*
 * Verifies a 16-year-old guest at Friday 15:00 and then moves server time past 22:00. Each
 * 5-minute heartbeat adds one onMinorOnlineRestrictions until confirmHandleOnlineRestriction is
 * called, and none come after it.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obterex.stubs.server.StandInServer;
import java.time.DayOfWeek;
import org.json.JSONObject;
import org.junit.Test;

/** A minor's heartbeat past the curfew repeats the restriction until the game confirms it. */
public class OnlineRestrictionTest extends RealNameHarness {

    @Test
    public void confirmHandleOnlineRestrictionStopsTheHeartbeat() throws Exception {
        StandInServer.setTime(chinaTime(DayOfWeek.FRIDAY, 15, 0));
        loginAsGuest();
        verify(idOfAge(16));

        StandInServer.setTime(chinaTime(DayOfWeek.FRIDAY, 22, 5));
        waitMinutes(5);
        assertEquals(1, events("onMinorOnlineRestrictions").size());
        JSONObject error = new JSONObject(events("onMinorOnlineRestrictions").get(0)).getJSONObject("error");
        // Past the curfew the code is 1302, while the allowance case in MinorHeartbeatTest gets
        // 1303.
        assertEquals(1302, error.getInt("errorCode"));
        waitMinutes(5);
        assertEquals(2, events("onMinorOnlineRestrictions").size());

        account("confirmHandleOnlineRestriction");
        waitMinutes(10);
        // Two more intervals bring no new restriction, and the last playing state still says not
        // playable.
        assertEquals(2, events("onMinorOnlineRestrictions").size());
        assertFalse(new JSONObject(events("onPlayingState").get(events("onPlayingState").size() - 1)).getBoolean("isSuccessful"));
    }
}
