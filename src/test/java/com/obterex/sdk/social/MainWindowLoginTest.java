/*
 * Opens the login window and ticks its checkbox, then clicks the TapTap button, found by its
 * position in the row of social buttons. It checks the session Unity gets, the welcome text, and
 * that the server account records the TapTap id.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;
import com.obterex.stubs.server.StandInServer;
import com.taptap.sdk.TapLoginHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The login window's social buttons. */
public class MainWindowLoginTest extends SocialHarness {

    @Test
    public void tapTapButtonLogsInWithTheTapTapUser() throws Exception {
        // a nickname with a "$" in it
        ReflectionHelpers.setStaticField(TapLoginHelper.class, "tapUser", "$tap_player");
        start();
        login(0);
        // The checkbox is ticked before any social button in the row is clicked.
        tap("checked_iv");
        // Two getParent calls climb from the other-login icon to the row that holds all the social
        // buttons.
        ViewGroup row = (ViewGroup) view("login_other_iv").getParent().getParent();
        // the served adapters' order, spaces between: wechat, qq, taptap, guest, email
        assertEquals(9, row.getChildCount());

        ((ViewGroup) row.getChildAt(4)).getChildAt(0).performClick();

        // Unity's payload carries the session as a JSON string under msg, so it is parsed twice.
        JSONObject session = new JSONObject(new JSONObject(await("onDDSdkLoginSuccess", 1)).getString("msg"));
        assertEquals("TapTap", session.getString("account_type"));
        assertEquals("$tap_player", session.getString("sns_name"));
        assertEquals("$tap_player，欢迎回来", ((TextView) view("dd_account_login_welcome_msg")).getText().toString());
        JSONObject account = new JSONObject(StandInServer.account(session.getString("fpid")));
        assertEquals(session.getString("sns_id"), account.getJSONObject("platform_ids").getString("taptap"));
    }
}
