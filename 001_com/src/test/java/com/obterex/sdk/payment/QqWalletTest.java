package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import org.json.JSONObject;
import org.junit.Test;

/** QQ wallet (no picker button: the game's buy with PayType.qq): its answer comes back through onNewIntent. */
public class QqWalletTest extends PaymentHarness {

    @Test
    public void qqWalletAnswerArrivesAsANewIntent() throws Exception {
        playerOfAge(30);
        // a payment started and closed: DDProxy's pay callback is the one the results go to
        pay("g-1", 600);
        tap("com_obterex_sdk_account_close_button");

        ObterexPayment.getInstance().buy("gem60", "g-2", "6", null, ObterexPayment.PayType.qq);
        settle();
        assertEquals(2, messages("onDDSdkPayCancel").size());
        assertEquals(-1, last("onDDSdkPayCancel").getInt("errorCode"));

        OpenApiFactory.answerNextPayAsPaid("6.00");
        ObterexPayment.getInstance().buy("gem60", "g-3", "6", null, ObterexPayment.PayType.qq);
        settle();
        JSONObject success = last("onDDSdkPaySuccess");
        assertEquals("g-3", success.getString("msg"));
        assertEquals("qq", new JSONObject(StandInServer.order(success.getString("orderId"))).getString("channel"));
    }
}
