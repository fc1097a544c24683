/*
 * As a guest, opens the user center, reads the unbound-account logout warning and cancels it. It
 * then binds a phone by SMS code and logs out past the bound-account warning. The binding is
 * checked in three places: the masked number on screen, the mobile on StandInServer's account, and
 * onBindAccountSuccess, which arrives only after the center is closed.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** DDUserCenterWindow for a guest: logout warning, a phone bound through BindMobileDialog, logout. */
public class GuestUserCenterTest extends AccountHarness {

    @Test
    public void guestBindsAPhoneThenLogsOut() throws Exception {
        start();
        String fpid = loggedIn(1, 1).getString("fpid");
        account("showUserCenter");
        assertEquals(fpid, text("player_code_tv"));
        tap("logout_tv");
        // This warning's text depends on whether the account has a binding; compare the bound case
        // further down.
        assertTrue(text("warning_tx").startsWith("当前账户未绑定手机号或其他账号"));
        tap("cancel");

        tap("bind_tv");
        type("dd_enter_phone_et", "13900139000");
        type("code_et", sendCode("13900139000"));
        tap("fp__account_sms_large_login_button");
        // The screen masks the middle four digits: 13900139000 is shown as 139****9000.
        assertEquals("139****9000", text("phone_tv"));
        assertEquals("13900139000", new JSONObject(StandInServer.account(fpid)).getString("mobile"));
        // Unity hears of the binding when the user center closes
        assertEquals(0, events("onBindAccountSuccess").size());
        tap("com_obterex_sdk_account_close_button");
        // The first onBindAccountSuccess carries, in msg, a JSON object with the new mobile.
        assertEquals("13900139000", new JSONObject(event("onBindAccountSuccess", 1).getString("msg")).getString("mobile"));
        event("onCloseUserCenter", 1);

        account("showUserCenter");
        tap("logout_tv");
        assertTrue(text("warning_tx").startsWith("当前账户已绑定手机号或其他账号"));
        tap("quick_login");
        // The second onCloseUserCenter shows quick_login closed the center before the logout.
        event("onCloseUserCenter", 2);
        await("onDDSdkLogoutSuccess", 1);
    }
}
