/*
 * Copies the two known keys out of a raw payment result map into fields and ignores any other key.
 */
package com.obterex.sdk.payment.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result of PayTask.payV2, read from its map: "resultStatus" (9000 means paid) and "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, so callers must check the status for null before
        // comparing it.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
