/*
 * Stand-in for Alipay's PayTask (the Alipay app-pay SDK; the Alipay cashier is not here). Billing is not
 * rebuilt: payV2 takes the signed order string and answers, with the resultStatus the app reads, that the
 * user left without paying (6001). Only a test's own call (answerNextPayAsPaid) makes the next pay answer
 * paid (9000). Like the SDK, payV2 blocks its caller (a worker thread) and returns the result map.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";

    private static boolean payNextAsPaid;

    public PayTask(Activity activity) {
    }

    /** For tests: the next pay is paid. */
    public static synchronized void answerNextPayAsPaid() {
        payNextAsPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = payNextAsPaid;
        payNextAsPaid = false;
        return paid;
    }

    /**
     * Returns at once with only resultStatus, unlike Alipay, which shows its cashier and adds
     * result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "Alipay pay order: " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", takePaid() ? "9000" : "6001");
        Log.i(TAG, "Alipay answers " + result);
        return result;
    }
}
