/*
 * With review_mode on in the served config, pay shows no picker. The order goes to fake_pay, which
 * takes no payment, and Unity gets failure 3003 and no success.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** Review mode (served config): no picker, the order goes to fake_pay, which takes no payment. */
public class ReviewModeTest extends PaymentHarness {

    @Test
    public void reviewModeOrdersThroughFakePay() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        // The flag is set under payment.review_release before playerOfAge starts the SDK.
        config.getJSONObject("payment").getJSONObject("review_release").put("review_mode", true);
        StandInServer.putConfig("3001", config.toString());
        playerOfAge(30);

        pay("g-1", 600);
        assertFalse(shown("fp__zfb_pay_button"));
        // No button was tapped: the failure comes straight from pay().
        assertEquals(3003, last("onDDSdkPayFail").getInt("errorCode"));
        assertEquals(0, messages("onDDSdkPaySuccess").size());
    }
}
