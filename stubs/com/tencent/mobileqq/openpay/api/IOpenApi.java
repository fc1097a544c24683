/*
 * Stand-in for QQ wallet's IOpenApi (the QQ wallet pay SDK's entry; made by OpenApiFactory):
 * execApi hands a pay request to QQ wallet, handleIntent reads QQ wallet's answer from the intent it
 * comes back in.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {

    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(BaseApi api);
}
