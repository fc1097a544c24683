/*
 * Stand-in for QQ wallet's BaseApi (the QQ wallet pay SDK's request base): the fields every request
 * carries (the app fills them on PayApi) and the check that they are there.
 */
package com.tencent.mobileqq.openpay.data.base;

import android.text.TextUtils;

public abstract class BaseApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;

    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(callbackScheme);
    }
}
