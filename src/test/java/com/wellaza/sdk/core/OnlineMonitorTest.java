/*
 * Counts the monitor's reports through the lines the core logs, and moves the main looper on by
 * whole minutes to fire the timed ones. With the served config, the monitor reports at login and
 * every five minutes. It ignores the game's off switch and stops at logout.
 */
package com.wellaza.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LogUtil;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The served config has enable_user_online_monitor: the SDK runs the monitor, from login to logout. */
public class OnlineMonitorTest extends AppHarness {

    /** The passport's answers to the monitor's reports, as the core logs them. */
    public static List<String> reports() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only lines with this prefix count; callers turn on LogUtil logging first.
            if (item.msg.startsWith("onLineMonitorReport response:")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    static void minutesPass(int minutes) {
        // idleFor advances the looper's clock and runs the delayed tasks due in that span; settle
        // then lets follow-up work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        settle();
    }

    @Test
    public void theSdkReportsEveryFiveMinutesWhileLoggedIn() {
        LogUtil.setLOG(true);
        loginAsGuest();
        assertEquals(1, reports().size());
        // the game's switch is ignored: the channel config runs the monitor
        DDSdkUnityWrapper.ddOpenUserOnlineMonitor(false);
        minutesPass(5);
        assertEquals(2, reports().size());

        DDSdkUnityWrapper.ddOpenSDKLogout();
        settle();
        minutesPass(5);
        assertEquals(2, reports().size());
    }
}
