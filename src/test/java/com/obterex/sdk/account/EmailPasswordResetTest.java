/*
 * Takes an e-mail account through "forgot password" from start to end. It registers, logs out,
 * asks for a reset, then logs in with the password that StandInServer last mailed.
 * StandInServer.lastCode gives the newest mailed value for an address, so reading it before and
 * after the reset tap shows that the reset sent something new.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** "Forgot password" for an e-mail account: the passport mails a new password, which then logs in. */
public class EmailPasswordResetTest extends AccountHarness {

    @Test
    public void resetMailsANewPassword() throws Exception {
        start();
        String fpid = registerEmail("amy@example.com", "secret1").getString("fpid");
        DDSdkUnityWrapper.ddOpenSDKLogout();
        await("onDDSdkLogoutSuccess", 1);

        openEmailLogin();
        tap("dd_account_reset_password_clickable");
        type("fp__account_reset_email_field", "amy@example.com");
        // This is read before the reset tap, so the assertNotEquals below can tell the reset's
        // mail from whatever was mailed to this address earlier.
        String before = StandInServer.lastCode("amy@example.com");
        tap("fp__account_reset_button");
        assertEquals("重置密码的邮件已发送，请前往邮箱查收", text("msg"));
        tap("enter");
        String password = StandInServer.lastCode("amy@example.com");
        assertNotEquals(before, password);

        tap("checked_iv");
        loginItem(4).performClick();
        settle();
        type("dd_account_email_field", "amy@example.com");
        type("dd_account_password_field", password);
        tap("dd_account_email_login_button");
        // The second login success keeps the first fpid, so the reset changed the password of the
        // same account.
        assertEquals(fpid, session(2).getString("fpid"));
    }
}
