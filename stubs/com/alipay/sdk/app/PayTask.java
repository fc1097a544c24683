/*
 * Stand-in for Alipay's PayTask (the Alipay app-pay SDK; the Alipay cashier is not here). Billing is not
 * rebuilt: payV2 takes the signed order string and answers, in Alipay's own result format, that the
 * user left without paying (resultStatus 6001, "用户中途取消"). Only a test's own call
 * (answerNextPayAsPaid) makes the next pay answer paid (9000, with the app-pay response built from the
 * order's biz_content). Like the SDK, payV2 blocks its caller (a worker thread) and returns the result map.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";

    private static boolean payNextAsPaid;
    private static long tradeCount;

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

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Log.i(TAG, "Alipay pay order: " + orderInfo);
        Map<String, String> result = new HashMap<>();
        if (takePaid()) {
            result.put("resultStatus", "9000");
            result.put("result", paidResult(orderInfo));
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        Log.i(TAG, "Alipay answers " + result);
        return result;
    }

    /** Alipay's app-pay response for the order: what was paid, for which out_trade_no. */
    private static String paidResult(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        JSONObject biz = new JSONObject();
        try {
            if (order.containsKey("biz_content")) {
                biz = new JSONObject(order.get("biz_content"));
            }
        } catch (JSONException e) {
            Log.w(TAG, "biz_content is not JSON: " + order.get("biz_content"));
        }
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.containsKey("app_id") ? order.get("app_id") : "");
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("trade_no", nextTradeNo());
            response.put("total_amount", biz.optString("total_amount"));
            response.put("charset", order.containsKey("charset") ? order.get("charset") : "utf-8");
            response.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            JSONObject result = new JSONObject();
            result.put("alipay_trade_app_pay_response", response);
            result.put("sign_type", order.containsKey("sign_type") ? order.get("sign_type") : "RSA2");
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized String nextTradeNo() {
        tradeCount++;
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%020d", tradeCount);
    }
}
