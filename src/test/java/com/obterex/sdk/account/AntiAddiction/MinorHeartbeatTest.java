/*
 * Follows a verified 12-year-old guest through a Wednesday. It reads the newest hint after
 * verification, then stops the server for one step. Server time moves to 21:52, and time advances
 * in 5-minute steps until a restriction with code 1303 arrives. Playing state and the
 * anti-addiction callback must then report the user not playable.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.stubs.server.StandInServer;
import java.time.DayOfWeek;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A minor's onlineTime heartbeat: the first hint, a beat lost to the network, the curfew countdown, and the day's
 * allowance used up.
 */
public class MinorHeartbeatTest extends RealNameHarness {

    @Test
    public void heartbeatHintsThenRestrictsWhenTheAllowanceIsUsed() throws Exception {
        StandInServer.setTime(chinaTime(DayOfWeek.WEDNESDAY, 14, 0));
        loginAsGuest();
        verify(idOfAge(12));

        // The newest hint, since the guest login before verification can already have sent one.
        JSONObject hint = new JSONObject(events("onMinorInfoHint").get(events("onMinorInfoHint").size() - 1));
        assertEquals(90, hint.getInt("duration"));
        assertEquals(0, hint.getInt("isHoliday"));
        assertTrue(new JSONObject(last("onPlayingState")).getBoolean("isSuccessful"));

        // a heartbeat lost to the network: the next ones still come
        StandInServer.stop();
        waitMinutes(5);
        StandInServer.start();

        // 8 minutes before the curfew: the countdown in seconds
        StandInServer.setTime(chinaTime(DayOfWeek.WEDNESDAY, 21, 52));
        waitMinutes(5);
        // 21:52 is 8 minutes before the curfew, and 8 × 60 gives 480 seconds.
        assertEquals(480, new JSONObject(last("onPeriodLimitHint")).getInt("countdown"));

        // Up to 20 steps of 5 minutes, 100 minutes of app time. If no restriction arrives, last()
        // fails.
        for (int i = 0; i < 20 && events("onMinorOnlineRestrictions").isEmpty(); i++) {
            waitMinutes(5);
        }
        JSONObject restriction = new JSONObject(last("onMinorOnlineRestrictions")).getJSONObject("error");
        assertEquals(1303, restriction.getInt("errorCode"));
        JSONObject state = new JSONObject(last("onPlayingState"));
        assertFalse(state.getBoolean("isSuccessful"));
        // The playing-state error is a JSON string, parsed again to read its code.
        assertEquals(1303, new JSONObject(state.getString("error")).getInt("errorCode"));
        // the minor check of AntiAddictionVerification hears the refusal too
        waitMinutes(5);
        assertFalse(new JSONObject(last("onAntiAddictioncCallable")).getBoolean("isPlayable"));
    }

    private static String last(String type) {
        // Returns the newest event of that type and fails with the type name when there is none.
        List<String> all = events(type);
        assertFalse("no " + type, all.isEmpty());
        return all.get(all.size() - 1);
    }
}
