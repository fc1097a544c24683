/*
 * Logs in with type 1 and reads the social-bind info and getIdCardAge before and after verifying
 * an adult id. Verification must add exactly one playable onPlayingState and read the bind info a
 * second time.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** After login the account's real-name state (get_account_info): a verified adult may play; getIdCardAge follows it. */
public class PlayingStateTest extends RealNameHarness {

    @Test
    public void verifiedAdultIsReportedPlayable() throws Exception {
        init();
        // Ages go from -2 before any login, to -1 after logging in without a real name, to the
        // real age once verified.
        assertEquals("never verified", -2, age());
        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        JSONObject info = new JSONObject(events("onBindSocialInfo").get(0));
        assertTrue(info.getBoolean("isSuccess"));
        assertEquals("[]", info.getString("msg"));
        assertEquals(-1, age());

        // Counted before verifying, so the new event sits at index before.
        int before = events("onPlayingState").size();
        verify(idOfAge(30));

        // the account read again after the verification: an adult plays freely
        assertEquals(2, events("onBindSocialInfo").size());
        assertEquals(before + 1, events("onPlayingState").size());
        assertTrue(new JSONObject(events("onPlayingState").get(before)).getBoolean("isSuccessful"));
        assertEquals(30, age());
    }

    private static int age() {
        // getIdCardAge answers with its number as a string, and parseInt throws if it is not one.
        return Integer.parseInt(DDSdkUnityWrapper.ddOpenMethodReturnStr("getIdCardAge", ACCOUNT));
    }
}
