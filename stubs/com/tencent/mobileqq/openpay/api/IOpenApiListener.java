/*
 * Stand-in for QQ wallet's IOpenApiListener (the QQ wallet pay SDK's answer listener):
 * IOpenApi.handleIntent hands it the answer QQ wallet carried back in an intent.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {

    void onOpenResponse(BaseResponse response);
}
