/*
 * Registers a phone with a password in the type-4 window and checks StandInServer's account. It
 * then resets the password through the SMS code and logs in again. The old password is refused and
 * the new one is accepted for the same fpid.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** The type-4 window: a phone registered (code, password, password login), then "forgot password". */
public class PhoneRegisterAndResetTest extends AccountHarness {

    @Test
    public void registerThenResetThePassword() throws Exception {
        start();
        JSONObject session = registerPhone("13700137000", "abc123");
        assertEquals("Mobile", session.getString("account_type"));
        String fpid = session.getString("fpid");
        JSONObject account = new JSONObject(StandInServer.account(fpid));
        assertEquals("13700137000", account.getString("mobile"));
        // has_password is true because registration set abc123.
        assertEquals(true, account.getBoolean("has_password"));
        DDSdkUnityWrapper.ddOpenSDKLogout();
        await("onDDSdkLogoutSuccess", 1);

        login(4);
        tap("dd_account_reset_password_clickable");
        type("dd_enter_phone_et", "13700137000");
        type("dd_ly", sendCode("13700137000"));
        // The code is confirmed first; only then does the new-password form take the two entries
        // below.
        tap("fp__account_register_button");
        type("dd_account_new_password_field", "xyz789");
        type("dd_account_re_enter_new_password_field", "xyz789");
        tap("dd_account_change_password_button");
        assertEquals("密码修改成功", text("msg"));
        tap("enter");
        tap("com_obterex_sdk_account_close_button");

        login(4);
        // In this window, the phone number goes into the field named dd_account_email_field.
        type("dd_account_email_field", "13700137000");
        type("dd_account_password_field", "abc123");
        tap("dd_account_email_login_button");
        // The old password is refused with a toast that ends in the bracketed code 1111.
        assertEquals("账号或密码错误[1111]", popupToast());
        type("dd_account_password_field", "xyz789");
        tap("dd_account_email_login_button");
        // The second login success carries the registered fpid, so the reset kept the account.
        assertEquals(fpid, session(2).getString("fpid"));
    }
}
