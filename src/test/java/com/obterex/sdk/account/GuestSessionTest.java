/*
 * Logs in as a guest, then starts the app again three times with restart() and checks what each
 * login does. A stored session the passport still knows is kept, a stored fpid that disagrees with
 * the passport's is dropped, and a session StandInServer has forgotten leads to a fresh guest
 * account. restart() must come before each ddOpenSDKLogin, because it puts the stored session back
 * as ObterexSession's instance.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Guest login against the passport, and the stored session checked with it (check_session) when
 * the app starts again.
 */
public class GuestSessionTest extends AppHarness {

    @Test
    public void cachedSessionIsCheckedWithThePassportAtTheNextStart() throws Exception {
        JSONObject first = new JSONObject(loginAsGuest());
        String fpid = first.getString("fpid");
        assertNotNull("the passport made the account", StandInServer.account(fpid));

        // the next start: the stored session is checked (check_session) and kept
        restart();
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        JSONObject second = new JSONObject(message("onDDSdkLoginSuccess"));
        assertEquals(fpid, second.getString("fpid"));
        // An equal sessionKey shows no new session was made: the checked one was kept.
        assertEquals(first.getString("sessionKey"), second.getString("sessionKey"));
        // There are two successes: the first guest login and this restarted one.
        assertEquals(2, messages("onDDSdkLoginSuccess").size());

        // the passport answers the stored session key with another fpid: the stored user is dropped and the
        // login goes on
        restart();
        // The cached session's fpid is set to "1", so it no longer matches what the passport
        // answers for its session key.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ObterexSession.class, "instance"), "fpid", "1");
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        message("onDDSdkLoginSuccess");
        // A third success shows the login still completed after the mismatch.
        assertEquals(3, messages("onDDSdkLoginSuccess").size());

        // the passport no longer knows the session (it was restarted): the app logs in as a guest anew
        StandInServer.reset();
        restart();
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        JSONObject third = new JSONObject(message("onDDSdkLoginSuccess"));
        // A different session key, on an account that StandInServer holds, shows a new guest login
        // happened.
        assertNotEquals(first.getString("sessionKey"), third.getString("sessionKey"));
        assertNotNull(StandInServer.account(third.getString("fpid")));
    }

    /**
     * The app started again with what it stored: what ObterexSession's class initializer does in a new
     * process (the stored session read back, marked cached and closed).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restart() throws ClassNotFoundException {
        // This is the object the SDK saved under "session" at the last login. Only the two fields
        // below are changed before it becomes the instance.
        Object stored = LocalStorageUtils.readObject("session");
        // The nested State enum is loaded by name. Enum.valueOf throws if it has no Closed
        // constant.
        Class state = Class.forName(ObterexSession.class.getName() + "$State");
        ReflectionHelpers.setField(stored, "isFromCache", true);
        ReflectionHelpers.setField(stored, "state", Enum.valueOf(state, "Closed"));
        ReflectionHelpers.setStaticField(ObterexSession.class, "instance", stored);
    }
}
