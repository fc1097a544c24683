/*
 * For a verified adult, the picker shows the Alipay and WeChat buttons, with only Alipay marked
 * recommended, at the wide width. Closing it sends onDDSdkPayCancel with -1 and no failure.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.start.Screen;
import org.json.JSONObject;
import org.junit.Test;

/** ddOpenSDKPay opens the picker with the configured methods; closing it cancels the payment. */
public class PaymentPickerTest extends PaymentHarness {

    @Test
    public void pickerShowsTheConfiguredMethodsAndClosingCancels() throws Exception {
        playerOfAge(30);
        pay("g-1", 600);

        assertTrue(shown("fp__zfb_pay_button"));
        assertTrue(shown("fp__wechat_pay_button"));
        assertTrue("alipay is recommended", shown("zfb_recommend"));
        assertFalse(shown("wx_recommend"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is read from the layout params of the picker's root view.
        int width = Screen.find("fp__zfb_pay_button").getRootView().getLayoutParams().width;
        // 310 dp converted to pixels: for example, at density 2.0 it is 620.
        assertEquals("three helpers: the wide picker", Math.round(310 * density), width);

        tap("com_obterex_sdk_account_close_button");
        JSONObject cancel = last("onDDSdkPayCancel");
        // Closing the picker cancels with errorCode -1, unlike WeChat's own cancel of -2.
        assertEquals(-1, cancel.getInt("errorCode"));
        assertFalse(shown("fp__zfb_pay_button"));
        assertEquals(0, messages("onDDSdkPayFail").size());
    }
}
