package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** The login window's social buttons. */
public class MainWindowLoginTest extends SocialHarness {

    @Test
    public void tapTapButtonLogsInWithTheTapTapUser() throws Exception {
        start();
        login(0);
        tap("checked_iv");
        ViewGroup row = (ViewGroup) view("login_other_iv").getParent().getParent();
        // the served adapters' order, spaces between: wechat, qq, taptap, guest, email
        assertEquals(9, row.getChildCount());

        ((ViewGroup) row.getChildAt(4)).getChildAt(0).performClick();

        JSONObject session = new JSONObject(new JSONObject(await("onDDSdkLoginSuccess", 1)).getString("msg"));
        assertEquals("TapTap", session.getString("account_type"));
        assertEquals("tap_player", session.getString("sns_name"));
        JSONObject account = new JSONObject(StandInServer.account(session.getString("fpid")));
        assertEquals(session.getString("sns_id"), account.getJSONObject("platform_ids").getString("taptap"));
    }
}
