/*
 * Registers an e-mail account, changes its password in the user center and logs out. It then
 * recreates the launcher activity and logs in with the new password. The last checks tie the
 * loading dialog to the recreated activity and the second login to the first account's fpid.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * An e-mail account: registered with the code mailed to it, its password changed in UserCenterWindow, logged in
 * again after the launcher is made anew.
 */
public class EmailAccountTest extends AccountHarness {

    @Test
    public void registerChangePasswordLogOutAndBackIn() throws Exception {
        start();
        JSONObject session = registerEmail("amy@example.com", "secret1");
        assertEquals("Email", session.getString("account_type"));
        assertEquals("amy@example.com", session.getString("email"));
        // The welcome line names the e-mail just registered.
        assertEquals("amy@example.com，欢迎回来", text("dd_account_login_welcome_msg"));

        account("showUserCenter");
        assertEquals("您的邮箱：amy@example.com", text("dd_account_bound_info"));
        tap("dd_account_change_password_button");
        type("dd_account_old_password_field", "secret1");
        type("dd_account_new_password_field", "secret2");
        type("dd_account_re_enter_new_password_field", "secret2");
        // The same id name, tapped again, now hits the form's submit button.
        tap("dd_account_change_password_button");
        assertEquals("密码修改成功", text("msg"));
        tap("enter");
        tap("dd_account_logout_clickable");
        assertEquals("登出当前账号？", text("fp__core_dialog_content"));
        tap("fp__core_dialog_positive");
        // Both messages must have arrived before the activity is recreated.
        event("onCloseUserCenter", 1);
        await("onDDSdkLogoutSuccess", 1);

        // the launcher made anew (a rotation): the loading dialog opens on the new activity
        controller.recreate();
        settle();
        openEmailLogin();
        type("dd_account_email_field", "amy@example.com");
        // The old password no longer applies, so the new one is typed.
        type("dd_account_password_field", "secret2");
        tap("dd_account_email_login_button");
        // The latest dialog's context wraps the current activity from the controller, the
        // recreated one.
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        // The second login success carries the fpid from registration.
        assertEquals(session.getString("fpid"), session(2).getString("fpid"));
    }
}
