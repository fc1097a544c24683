package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.account.views.WindowId;
import com.obterex.sdk.account.views.WindowManager;
import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Quick bind: a guest's phone and password from UserCenterWindow's bind button (MobileRegisterWindow, then
 * SetMobilePasswordWindow). showUserCenter opens that window only for e-mail accounts, so it is opened here.
 */
public class QuickBindTest extends AccountHarness {

    @Test
    public void guestGetsAPhoneAndPassword() throws Exception {
        start();
        String fpid = loggedIn(1, 1).getString("fpid");
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
        settle();
        assertEquals("绑定手机号", text("dd_account_bind_account_button"));
        tap("dd_account_bind_account_button");
        type("dd_enter_phone_et", "13300133000");
        type("dd_ly", sendCode("13300133000"));
        tap("fp__account_register_button");
        type("dd_account_new_password_field", "pass99");
        type("dd_account_re_enter_new_password_field", "pass99");
        tap("dd_account_change_password_button");
        assertEquals("绑定成功，手机号：13300133000，密码：pass99，请妥善保管。", text("msg"));
        tap("enter");

        JSONObject account = new JSONObject(StandInServer.account(fpid));
        assertEquals("13300133000", account.getString("mobile"));
        assertEquals(true, account.getBoolean("has_password"));
        assertEquals("13300133000", new JSONObject(returned("getSessionJson")).getString("mobile"));
        assertEquals("您已经绑定过手机号:13300133000", text("dd_account_bound_info"));
    }
}
