/*
 * Opens login type 4, checks its title, and taps back, expecting onDDSdkLoginCancel.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Login type 4 opens the phone and password window; its back button, as the first window, cancels. */
public class MobileLoginCancelTest extends AccountHarness {

    @Test
    public void backFromTheFirstWindowCancelsTheLogin() {
        start();
        login(4);
        assertEquals("手机号登录", text("com_obterex_sdk_account_title_tv"));
        tap("com_obterex_sdk_account_back_button");
        await("onDDSdkLoginCancel", 1);
        // Backing out of the first window counts as a cancel, never as a failure.
        assertEquals(0, messages("onDDSdkLoginFail").size());
    }
}
