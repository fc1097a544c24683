/*
 * Pays twice through the Alipay button. The first time, PayTask answers unpaid and Unity gets
 * 2409. The second time, it is told to answer paid, and the success carries the game's order
 * number and the server's order id. That order is then checked on StandInServer and in the order
 * and payment reports sent to Reyun.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.obterex.sdk.marketing.MarketingTest;
import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Alipay: the server's signed order goes to Alipay; unpaid fails, paid succeeds with the server's order id, and
 * Reyun hears of the order and the payment.
 */
public class AlipayTest extends PaymentHarness {

    @Test
    public void alipayUnpaidFailsAndPaidSucceedsWithTheServersOrder() throws Exception {
        String fpid = playerOfAge(30);
        pay("g-1", 600);
        tap("fp__zfb_pay_button");
        // Unless told otherwise, PayTask answers as unpaid, which reaches Unity as errorCode 2409.
        assertEquals(2409, last("onDDSdkPayFail").getInt("errorCode"));

        // This affects only the next Alipay answer.
        PayTask.answerNextPayAsPaid();
        pay("g-2", 1200);
        tap("fp__zfb_pay_button");
        JSONObject success = last("onDDSdkPaySuccess");
        // msg echoes the game's order number; orderId is the one the server made.
        assertEquals("g-2", success.getString("msg"));
        String orderId = success.getString("orderId");
        JSONObject order = new JSONObject(StandInServer.order(orderId));
        assertEquals("alipay", order.getString("channel"));
        assertEquals(fpid, order.getString("uid"));
        // 1200 fen is stored as 12.0.
        assertEquals(12.0, order.getDouble("amount"), 0);
        // Only the unpaid attempt failed.
        assertEquals(1, messages("onDDSdkPayFail").size());

        // the config sets is_send_reyun_payment_event: the order and its payment reach Reyun
        JSONObject reyunOrder = MarketingTest.report("order", null);
        assertEquals(orderId, reyunOrder.getString("transactionId"));
        assertEquals("CNY", reyunOrder.getString("currencyType"));
        assertEquals(12.0, reyunOrder.getDouble("currencyAmount"), 0.001);
        JSONObject reyunPayment = MarketingTest.report("payment", null);
        assertEquals(orderId, reyunPayment.getString("transactionId"));
        assertEquals("alipay", reyunPayment.getString("paymentType"));
    }
}
