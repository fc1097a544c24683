package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Guest login against the passport, and the stored session checked with it (check_session) when
 * the app starts again. ObterexSession restores the stored session in its class initializer, so
 * its package is instrumented: Robolectric keeps the initializer callable, and calling it again is
 * what the next start of the app does.
 */
@Config(instrumentedPackages = "com.obterex.sdk.account")
public class GuestSessionTest extends AppHarness {

    @Test
    public void cachedSessionIsCheckedWithThePassportAtTheNextStart() throws Exception {
        JSONObject first = new JSONObject(loginAsGuest());
        String fpid = first.getString("fpid");
        assertEquals(fpid, new JSONObject(StandInServer.account(fpid)).getString("fpid"));

        restart();
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        JSONObject second = new JSONObject(message("onDDSdkLoginSuccess"));
        assertEquals(fpid, second.getString("fpid"));
        assertEquals(first.getString("sessionKey"), second.getString("sessionKey"));
        assertEquals(2, messages("onDDSdkLoginSuccess").size());

        // the passport no longer knows the session (it was restarted): the app logs in as a guest anew
        StandInServer.reset();
        restart();
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        JSONObject third = new JSONObject(message("onDDSdkLoginSuccess"));
        assertNotEquals(first.getString("sessionKey"), third.getString("sessionKey"));
        assertEquals(true, new JSONObject(StandInServer.account(third.getString("fpid"))).has("fpid"));
    }

    /** The app started again with what it stored: the session class reads it back. */
    private static void restart() {
        ReflectionHelpers.callStaticMethod(ObterexSession.class, "__staticInitializer__");
    }
}
