package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** Alipay: the server's signed order goes to Alipay; unpaid fails, paid succeeds with the server's order id. */
public class AlipayTest extends PaymentHarness {

    @Test
    public void alipayUnpaidFailsAndPaidSucceedsWithTheServersOrder() throws Exception {
        String fpid = playerOfAge(30);
        pay("g-1", 600);
        tap("fp__zfb_pay_button");
        assertEquals(2409, last("onDDSdkPayFail").getInt("errorCode"));

        PayTask.answerNextPayAsPaid();
        pay("g-2", 1200);
        tap("fp__zfb_pay_button");
        JSONObject success = last("onDDSdkPaySuccess");
        assertEquals("g-2", success.getString("msg"));
        JSONObject order = new JSONObject(StandInServer.order(success.getString("orderId")));
        assertEquals("alipay", order.getString("channel"));
        assertEquals(fpid, order.getString("uid"));
        assertEquals(12.0, order.getDouble("amount"), 0);
        assertEquals(1, messages("onDDSdkPayFail").size());
    }
}
