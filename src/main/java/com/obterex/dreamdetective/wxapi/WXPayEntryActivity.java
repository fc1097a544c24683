/*
 * Receives WeChat Open SDK callbacks for the app. The launching intent, and any later one, goes to
 * the shared IWXAPI held by ObterexWechatHelper, which calls onResp back on this activity. A pay
 * response passes its errCode to the helper's wechatRespons, and the activity finishes after every
 * response.
 */
package com.obterex.dreamdetective.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果的回调类. WeChat delivers pay results to <package>.wxapi.WXPayEntryActivity only;
 * the result goes to the payment helper's wechatRespons.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    IWXAPI api = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = ObterexWechatHelper.getInstance().api;
        if (api != null) {
            api.handleIntent(getIntent(), this);
        } else {
            // Without an api there is nothing to handle the intent with, so the activity closes at
            // once.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() pointing at the newest launch.
        setIntent(intent);
        // The api is read again, so an instance the helper created after onCreate is still used.
        api = ObterexWechatHelper.getInstance().api;
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("ObterexSDK", "pay resp:" + resp.getType() + " errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            ObterexWechatHelper.getInstance().wechatRespons(resp.errCode);
        }
        finish();
    }
}
