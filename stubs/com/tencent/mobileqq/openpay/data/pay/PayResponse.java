/*
 * Stand-in for QQ wallet's PayResponse (the QQ wallet pay answer): retCode (0 paid, -1 the user left
 * without paying) and, when paid, the total fee QQ wallet took.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {

    public String totalFee;
}
