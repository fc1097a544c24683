/*
 * Checks that lifecycle calls made before the modules exist are queued and replayed at install.
 * After init, the account module's network receiver is registered once, and Adjust has logged its
 * start and exactly one resume.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obterex.dreamdetective.AppHarness;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LifecycleReplayTest extends AppHarness {

    /**
     * Receivers are matched by the simple class name, so any receiver class named
     * NetBroadcastReceiver is counted.
     */
    private static long netReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getSimpleName().equals("NetBroadcastReceiver")).count();
    }

    @Test
    public void startAndResumeBeforeInstallReachTheModulesOnceInstalled() {
        // launch() started and resumed the activity: the modules don't exist yet, the calls wait.
        assertEquals(0, netReceivers());
        init();
        // Nothing resumed the activity since launch(): the account module's onStart registered its network
        // receiver and Adjust, started at install, heard the resume, both replayed from the queue.
        assertEquals(1, netReceivers());
        List<String> adjust = ShadowLog.getLogsForTag("Adjust").stream().map(l -> l.msg).collect(Collectors.toList());
        // Adjust's first log line must be the start, so the start came before the replayed resume.
        assertTrue(adjust.toString(), adjust.get(0).startsWith("start app"));
        assertEquals(adjust.toString(), 1, Collections.frequency(adjust, "resumed"));
    }
}
