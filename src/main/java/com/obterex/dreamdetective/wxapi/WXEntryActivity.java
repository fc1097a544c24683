/*
 * Receives WeChat's callbacks for share and login-authorization requests and routes each result
 * back into the SDK. Both onCreate and onNewIntent pass the incoming intent to the shared IWXAPI
 * held by ObterexWechatHelper, which then calls onResp. Share results go to
 * DDSdk.shareResultCallBack, and login results go to the helper's loginCallback or to
 * onReceivedWechatAuthCode. Every response reaching onResp ends by finishing the activity.
 */
package com.obterex.dreamdetective.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信分享及登录授权的回调类
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Taken from ObterexWechatHelper each time an intent arrives; when the helper has none it
     * stays null and the activity finishes without handling anything.
     */
    IWXAPI api = null;

    /**
     * 判断微信客户端版本是否支持
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Hands the launch intent to the WeChat API so onReq/onResp get called. If the helper has no
     * api, nothing can be handled and the activity just finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = ObterexWechatHelper.getInstance().api;
        if (api != null) {
            ObterexWechatHelper.getInstance().api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    /**
     * Runs when the already-running activity gets a new intent. setIntent comes first so that
     * getIntent() below returns the new intent rather than the launch one, which is then handled
     * as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api = ObterexWechatHelper.getInstance().api;
        if (api != null) {
            ObterexWechatHelper.getInstance().api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    /**
     * Requests coming from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        //分享结果返回
        switch (resp.getType()) {
            // Only share responses are handled here, and the method returns afterwards; every
            // other type falls through to the login handling below. Success, user cancel and send
            // failure map to SUCCESS, CANNEL and FAIL, and any other error code is also reported
            // as FAIL.
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Log.d("ObterexSDK", "resp1111:" + resp.errCode);
                if (BaseResp.ErrCode.ERR_SENT_FAILED == resp.errCode)//发送失败
                {
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.FAIL);
                } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode)//用户取消
                {
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.CANNEL);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.SUCCESS);
                } else {
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.FAIL);
                }
                this.finish();
                return;
        }

        // One error object is reused: the cases below overwrite it with 2000 or 2001, while the
        // failure paths inside the OK branch keep this value.
        ObterexError error = ObterexError.getInstance().setErrorInfo(2004, ObterexError.WechatLoginFailed);

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                error.setErrorInfo(2000, ObterexError.WechatClientIssue);
                ObterexWechatHelper.getInstance().loginCallback.onError(error);
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // An OK result counts as a login only if its state equals fp_wechat_sdk and it
                // carries a non-empty code. That code goes to onReceivedWechatAuthCode, and a
                // different state or an empty code is reported with the default error instead.
                if (resp != null && ((SendAuth.Resp) resp).state.equals("fp_wechat_sdk")) {
                    if (!TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
                        ObterexWechatHelper.getInstance().onReceivedWechatAuthCode(((SendAuth.Resp) resp).code);
                    } else {
                        ObterexWechatHelper.getInstance().loginCallback.onError(error);
                    }
                } else {
                    ObterexWechatHelper.getInstance().loginCallback.onError(error);
                }
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                error.setErrorInfo(2001, ObterexError.WechatUserCancel);
                ObterexWechatHelper.getInstance().loginCallback.onError(error);
                this.finish();
                break;
            // Other codes are answered with the generic login failure (2004).
            default:
                ObterexWechatHelper.getInstance().loginCallback.onError(error);
                this.finish();
                break;
        }
    }
}
