/*
 * Starts the SDK and follows one user through install, guest login, role submission and a direct
 * Adjust event, checking Adjust's trackedEvents and Reyun's reports at each step. The helpers
 * event and report walk those lists under their lock and keep the last match. event fails when
 * nothing matches; report returns null.
 */
package com.obterex.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.obterex.dreamdetective.AppHarness;
import com.reyun.tracking.sdk.Tracking;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;

/** Adjust and Reyun as the served config sets them up: started at install, told of the user's steps. */
public class MarketingTest extends AppHarness {

    /**
     * The helper class is named by string because ddOpenRunSupportedMethod takes the class name.
     */
    static final String ADJUST_HELPER = "com.obterex.sdk.marketing.adjust.ObterexAdjustHelper";
    /**
     * The role JSON in the form Unity submits. Its roleId role42 is what fl3001 must carry.
     */
    static final String ROLE = "{\"balance\":\"0\",\"lv\":\"3\",\"partyName\":\"p\",\"roleCreateTime\":\"1700000000\","
            + "\"roleId\":\"role42\",\"roleName\":\"Alice\",\"vip\":\"0\",\"zoneId\":1,\"zoneName\":\"S1\"}";

    @Test
    public void installNewUserLoginAndRoleReachAdjustAndReyun() throws Exception {
        init();
        assertNotNull("Adjust not started", Adjust.getAdid());
        // The init report carries Reyun's app key as the config serves it.
        assertEquals("reyun3001appkey", report("init", null).getString("appKey"));
        // a role before any login is not sent
        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, ROLE);
        settle();
        // Adjust has tracked nothing yet, so the role sent before login was dropped.
        assertEquals(0, Adjust.trackedEvents.size());

        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        String fpid = new JSONObject(message("onDDSdkLoginSuccess")).getString("fpid");
        // nu3001 is tracked at the guest login with the new fpid.
        assertEquals(fpid, event("nu3001").callbackParameters.get("fpid"));
        // Reyun hears of the register and the login 5 s later
        assertNull(report("login", fpid));
        // Idling the main looper 5000 ms releases the delayed register and login reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNotNull(report("register", fpid));
        assertNotNull(report("login", fpid));

        DDSdkUnityWrapper.ddOpenSDKSubmitUserInfo(1, ROLE);
        settle();
        // fl3001 appears only after the role is submitted while logged in, and carries both fpid
        // and role_id.
        AdjustEvent firstLaunch = event("fl3001");
        assertEquals(fpid, firstLaunch.callbackParameters.get("fpid"));
        assertEquals("role42", firstLaunch.callbackParameters.get("role_id"));

        // evt123 is passed straight through as the Adjust event token.
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("adjustTrackEvent", ADJUST_HELPER, "evt123");
        settle();
        assertNotNull(event("evt123"));
    }

    static AdjustEvent event(String token) {
        AdjustEvent found = null;
        // The scan keeps the last event with this token, not the first.
        synchronized (Adjust.trackedEvents) {
            for (AdjustEvent e : Adjust.trackedEvents) {
                if (e.eventToken.equals(token)) {
                    found = e;
                }
            }
        }
        assertNotNull("Adjust got no " + token + ": " + Adjust.trackedEvents, found);
        return found;
    }

    /** The last Reyun report of that kind (for that account when given), or null. */
    public static JSONObject report(String what, String accountId) {
        JSONObject found = null;
        synchronized (Tracking.reports) {
            for (JSONObject r : Tracking.reports) {
                // A null accountId matches a report of any account.
                if (r.optString("what").equals(what) && (accountId == null || accountId.equals(r.optString("accountId")))) {
                    found = r;
                }
            }
        }
        return found;
    }
}
