package com.obterex.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** An Alipay order and its payment reach Reyun (the config sets is_send_reyun_payment_event). */
public class ReyunPaymentTest extends AppHarness {

    @Test
    public void alipayOrderAndPaymentReachReyun() throws Exception {
        loginAsGuest();
        // real name first: guests without it may not buy
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("showBindIdCardWindowByString", "com.obterex.sdk.account.ObterexAccount", "1");
        settle();
        ((TextView) view("dd_id_et")).setText("110101199003071233");
        ((TextView) view("dd_name_et")).setText("张三");
        tap("fp__account_sms_large_login_button");
        until(() -> !events("onBindIdCardSuccessed").isEmpty());
        PayTask.answerNextPayAsPaid();
        DDSdkUnityWrapper.ddOpenSDKPay("{\"orderNum\":\"g1\",\"amount\":\"600\",\"appserverid\":1,\"exchangeRate\":10,"
                + "\"productId\":\"p6\",\"productCount\":1,\"productName\":\"Gems\",\"productDesc\":\"60 gems\","
                + "\"through_cargo\":\"tc\",\"balance\":\"0\",\"vip\":\"0\",\"lv\":\"3\",\"partyName\":\"p\","
                + "\"roleName\":\"Alice\",\"roleId\":\"role42\",\"serverName\":\"S1\",\"company\":\"c\",\"currencyName\":\"CNY\"}");
        settle();
        tap("fp__zfb_pay_button");
        message("onDDSdkPaySuccess");

        JSONObject order = MarketingTest.report("order", null);
        assertNotNull("Reyun got no order", order);
        String orderId = order.getString("transactionId");
        assertNotNull(StandInServer.order(orderId));
        assertEquals("CNY", order.getString("currencyType"));
        assertEquals(6.0, order.getDouble("currencyAmount"), 0.001);
        JSONObject payment = MarketingTest.report("payment", null);
        assertNotNull("Reyun got no payment", payment);
        assertEquals(orderId, payment.getString("transactionId"));
        assertEquals("alipay", payment.getString("paymentType"));
    }
}
