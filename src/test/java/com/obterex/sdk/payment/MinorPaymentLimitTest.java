/*
 * For a verified 12-year-old, a 6000-fen price through WeChat fails with 3023. Pausing and
 * resuming the game adds no second failure.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The payment server's limits for minors reach Unity as their payment errors, and only once. */
public class MinorPaymentLimitTest extends PaymentHarness {

    @Test
    public void overTheSingleLimitOfA12YearOldFails() throws Exception {
        installWeChat();
        playerOfAge(12);
        // 6000 fen is over the single-payment limit for this age.
        pay("g-1", 6000);
        tap("fp__wechat_pay_button");
        assertEquals(3023, last("onDDSdkPayFail").getInt("errorCode"));

        // refused before WeChat was asked: coming back to the game is no second error
        pauseAndResume(1);
        assertEquals(1, messages("onDDSdkPayFail").size());
    }
}
