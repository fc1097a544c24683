/*
 * Logs in with type 3, which the event reports as QQ. It checks that onNeedBindIdCard names that
 * account and that no guest limit is sent.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;

import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** An account that is not a bare guest (here QQ) and has no real name is asked to verify. */
public class NeedBindIdCardTest extends RealNameHarness {

    @Test
    public void unverifiedQqAccountIsAskedForItsIdCard() throws Exception {
        init();
        DDSdkUnityWrapper.ddOpenSDKSetLginType(3);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        String fpid = new JSONObject(message("onDDSdkLoginSuccess")).getString("fpid");

        JSONObject need = new JSONObject(events("onNeedBindIdCard").get(0));
        assertEquals(fpid, need.getString("fpid"));
        assertEquals("QQ", need.getString("accountType"));
        // An account that is not a bare guest gets no guest limit.
        assertEquals(0, events("onGuestLimitedPlay").size());
    }
}
