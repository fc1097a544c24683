/*
 * Pays through the WeChat button twice. The first answer is a cancel (-2), and resuming adds no
 * failure. The second is answered paid, and its success carries the game's order number and a
 * server order on the wechat channel.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import org.json.JSONObject;
import org.junit.Test;

/** WeChat Pay: PayReq through the OpenSDK, WeChat's answer through WXPayEntryActivity. */
public class WechatPayTest extends PaymentHarness {

    @Test
    public void wechatAnswerReachesUnityThroughThePayEntry() throws Exception {
        installWeChat();
        playerOfAge(30);
        pay("g-1", 600);
        tap("fp__wechat_pay_button");
        // Without answerNextPaymentPaid, WeChat's answer reaches Unity as a cancel with errorCode
        // -2.
        assertEquals(-2, last("onDDSdkPayCancel").getInt("errorCode"));
        pauseAndResume(1);
        // Because WeChat already answered, resuming reports no unknown result.
        assertEquals("WeChat answered: no unknown result on resume", 0, messages("onDDSdkPayFail").size());

        WXEntryActivity.answerNextPaymentPaid();
        pay("g-2", 600);
        tap("fp__wechat_pay_button");
        JSONObject success = last("onDDSdkPaySuccess");
        assertEquals("g-2", success.getString("msg"));
        assertEquals("wechat", new JSONObject(StandInServer.order(success.getString("orderId"))).getString("channel"));
        // The cancel count is still 1: the paid attempt added no cancel and no failure.
        assertEquals(1, messages("onDDSdkPayCancel").size());
        assertEquals(0, messages("onDDSdkPayFail").size());
    }
}
