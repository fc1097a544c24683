/*
 * Walks the login windows through their input checks and the server's refusals in a fixed order
 * and asserts each message text. It ends by checking that no login success or failure message was
 * sent. Messages are read either from the ToastUtil popup through popupToast, which also waits for
 * it to close, or from Robolectric's latest toast.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The login windows' own checks and the passport's refusals, each with its message; nothing logs in. */
public class AccountMessagesTest extends AccountHarness {

    @Test
    public void eachRefusalShowsItsMessage() throws Exception {
        start();
        login(0);
        tap("dd_get_verify");
        assertEquals("请输入手机号", popupToast());
        type("dd_enter_phone_et", "1380013");
        tap("dd_get_verify");
        assertEquals("手机号格式不正确，\n请重新输入", popupToast());
        type("dd_enter_phone_et", "13800138000");
        tap("fp__account_sms_large_login_button");
        assertEquals("请先获取验证码", popupToast());
        String code = sendCode("13800138000");
        // The popup shown after the code was sent is left to close, and its text is not checked.
        popupToast();
        type("code_et", "12");
        tap("fp__account_sms_large_login_button");
        assertEquals("验证码不正确", popupToast());
        type("code_et", code);
        tap("fp__account_sms_large_login_button");
        // The right code is refused here only for the unticked consent.
        assertEquals("请阅读并同意相关政策条款", popupToast());
        tap("checked_iv");
        // Picks a code that cannot equal the sent one: 1111 if the code is 0000, else 0000.
        type("code_et", code.equals("0000") ? "1111" : "0000");
        tap("fp__account_sms_large_login_button");
        assertEquals("验证码不正确", popupToast());

        loginItem(4).performClick();
        settle();
        type("dd_account_email_field", "amy@example");
        type("dd_account_password_field", "secret1");
        tap("dd_account_email_login_button");
        // This check and the short-password one read Robolectric's latest toast, not the popup.
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type("dd_account_email_field", "amy@example.com");
        type("dd_account_password_field", "12345");
        tap("dd_account_email_login_button");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type("dd_account_password_field", "123456");
        tap("dd_account_email_login_button");
        assertEquals("邮箱未注册", popupToast());
        tap("com_obterex_sdk_account_close_button");

        login(4);
        // In the type 4 window the number goes into the field with the e-mail id name.
        type("dd_account_email_field", "13600136000");
        type("dd_account_password_field", "abc");
        tap("dd_account_email_login_button");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type("dd_account_password_field", "abcdef");
        tap("dd_account_email_login_button");
        assertEquals("该手机号未注册[2205]", popupToast());

        // None of the paths above produced a login result message of either kind.
        assertEquals(0, messages("onDDSdkLoginSuccess").size());
        assertEquals(0, messages("onDDSdkLoginFail").size());
    }
}
