/*
 * Shows two refusals before any order. A guest without a real name gets 3020. Pay JSON without
 * appserverid fails with the JSON library's message as the payload.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** What stops a payment before any order: a player without a real name, and Unity's JSON missing a key. */
public class PayRequestTest extends PaymentHarness {

    @Test
    public void unverifiedGuestAndIncompleteJsonFail() throws Exception {
        loginAsGuest();
        pay("g-1", 600);
        tap("fp__zfb_pay_button");
        // loginAsGuest does not verify the real name, so the payment is refused with 3020.
        assertEquals(3020, last("onDDSdkPayFail").getInt("errorCode"));

        DDSdkUnityWrapper.ddOpenSDKPay("{\"orderNum\":\"g-2\",\"amount\":\"600\"}");
        settle();
        // The missing key's JSONException message is passed to Unity as the whole payload.
        assertEquals("No value for appserverid", message("onDDSdkPayFail"));
        assertEquals(2, messages("onDDSdkPayFail").size());
    }
}
