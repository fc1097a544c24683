package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Linking a phone to a QQ account from UserCenterWindow ("关联手机号"). showUserCenter opens that window only
 * for e-mail accounts, so it is opened here.
 */
public class LinkMobileTest extends AccountHarness {

    @Test
    public void qqAccountLinksAPhone() throws Exception {
        start();
        String fpid = loggedIn(3, 1).getString("fpid");
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
        settle();
        assertEquals("关联手机号", text("dd_account_bind_account_button"));
        tap("dd_account_bind_account_button");
        type("dd_enter_phone_et", "13200132000");
        type("dd_ly", sendCode("13200132000"));
        tap("fp__account_register_button");

        assertEquals("13200132000", new JSONObject(StandInServer.account(fpid)).getString("mobile"));
        assertEquals("13200132000", new JSONObject(returned("getSessionJson")).getString("mobile"));
        assertEquals("(qq)\n关联手机号:13200132000", text("dd_account_bound_info"));
    }
}
