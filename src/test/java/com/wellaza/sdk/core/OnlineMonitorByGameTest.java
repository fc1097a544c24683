/*
 * Removes enable_user_online_monitor from the served channel config for 3001 before logging in, so
 * the game's ddOpenUserOnlineMonitor calls decide. Off gives no report over ten minutes; on gives
 * one at once and another after five minutes.
 */
package com.wellaza.sdk.core;

import static com.wellaza.sdk.core.OnlineMonitorTest.minutesPass;
import static com.wellaza.sdk.core.OnlineMonitorTest.reports;
import static org.junit.Assert.assertEquals;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LogUtil;
import org.json.JSONObject;
import org.junit.Test;

/** Without enable_user_online_monitor in the channel config, the game starts and stops the monitor. */
public class OnlineMonitorByGameTest extends AppHarness {

    @Test
    public void theGameSwitchesTheMonitor() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        config.getJSONObject("account").remove("enable_user_online_monitor");
        // The config is written back before loginAsGuest, so the login runs against the changed
        // config.
        StandInServer.putConfig("3001", config.toString());
        // Logging is on because reports() counts log lines.
        LogUtil.setLOG(true);
        loginAsGuest();
        int atLogin = reports().size();

        DDSdkUnityWrapper.ddOpenUserOnlineMonitor(false);
        minutesPass(10);
        assertEquals(atLogin, reports().size());

        DDSdkUnityWrapper.ddOpenUserOnlineMonitor(true);
        settle();
        assertEquals(atLogin + 1, reports().size());
        minutesPass(5);
        assertEquals(atLogin + 2, reports().size());
    }
}
