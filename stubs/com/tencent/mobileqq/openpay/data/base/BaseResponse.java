/*
 * Stand-in for QQ wallet's BaseResponse (the QQ wallet pay SDK's answer base): the result code QQ
 * wallet answers with (0 paid, -1 the user left without paying, others failures).
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {

    public int retCode;
}
