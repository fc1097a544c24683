/*
 * Stand-in for QQ wallet's PayApi (the QQ wallet pay request): the signed order fields the app fills
 * from the payment server's answer; checkParams refuses a request missing any of them.
 */
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {

    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    @Override
    public boolean checkParams() {
        return super.checkParams()
                && !TextUtils.isEmpty(serialNumber)
                && !TextUtils.isEmpty(tokenId)
                && !TextUtils.isEmpty(nonce)
                && timeStamp > 0
                && !TextUtils.isEmpty(bargainorId)
                && !TextUtils.isEmpty(sig)
                && !TextUtils.isEmpty(sigType);
    }
}
