/*
 * Counts onPeriodLimitHint events for a verified 15-year-old guest near the curfew. The count must
 * stay still across a pause and grow by one after the resume.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import java.time.DayOfWeek;
import org.junit.Test;

/**
 * The minor heartbeat stops while the game's activity is paused and goes on when it resumes (with the rest of its
 * interval, measured by System.nanoTime, which the host's clock doesn't drive: so within one interval here).
 */
public class HeartbeatPauseTest extends RealNameHarness {

    @Test
    public void heartbeatPausesAndResumesWithTheActivity() {
        // 8 minutes before the curfew: every heartbeat answers with a countdown hint
        StandInServer.setTime(chinaTime(DayOfWeek.TUESDAY, 21, 52));
        loginAsGuest();
        verify(idOfAge(15));
        // Baseline taken after verifying, so later counts are measured against it.
        int hints = events("onPeriodLimitHint").size();

        waitMinutes(2);
        pauseAndResume(10);
        assertEquals("no heartbeat while paused", hints, events("onPeriodLimitHint").size());
        waitMinutes(5);
        // Five more minutes bring exactly one hint, as the rest of the interval runs out.
        assertEquals("the heartbeat within one interval", hints + 1, events("onPeriodLimitHint").size());
    }
}
