/*
 * Opens the guest-limit dialog directly through the account method and checks both buttons.
 * Positive sends one onForceBindSocial and closes the dialog. Negative sends onForceLogout with no
 * further bind request.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The guest-limit dialog: bind a social account (checked again after 5 minutes), or switch account. */
public class GuestLimitWindowTest extends RealNameHarness {

    @Test
    public void guestLimitDialogAsksToBindOrSwitch() {
        loginAsGuest();
        account("showGuestLimitedPlayWindow");
        assertEquals("游客体验时间已到，请绑定社交账号继续游戏", text("fp__core_dialog_content"));
        tap("fp__core_dialog_positive");
        assertEquals(1, events("onForceBindSocial").size());
        assertFalse(shown("fp__core_dialog_content"));
        // still a bare guest five minutes later: limited again
        waitMinutes(5);
        // One limit event after the five minutes, since no account was bound.
        assertEquals(1, events("onGuestLimitedPlay").size());

        account("showGuestLimitedPlayWindow");
        tap("fp__core_dialog_negative");
        assertEquals(1, events("onForceLogout").size());
        assertEquals(1, events("onForceBindSocial").size());
        assertFalse(shown("fp__core_dialog_content"));
    }
}
