/*
 * Stand-in for the WeChat app (package com.tencent.mm), the sign-in and share host the served WeChat OpenSDK
 * talks to; it is not here. This is the WeChat activity the OpenSDK starts (MMessageActV2.MM_MSG_ENTRY_CLASS_NAME,
 * and the pay entry the package names): it reads the request the OpenSDK put in the intent, lets the phone's
 * WeChat user answer it, and sends the answer back the way WeChat does, through the OpenSDK's own channel
 * (MMessageActV2.send with the Resp's toBundle) to the calling app's <package>.wxapi.WXEntryActivity
 * (WXPayEntryActivity for a payment), where the app's IWXAPI.handleIntent reads it.
 *   SendAuth.Req        -> SendAuth.Resp with a code StandInServer's WeChat API knows for (app id, user)
 *   SendMessageToWX.Req -> SendMessageToWX.Resp (the share's result)
 *   PayReq              -> PayResp, unpaid (the user cancels) unless a test calls answerNextPaymentPaid
 * The phone's WeChat user agrees to each sign-in and share; a test may make the next one answer with another
 * BaseResp.ErrCode (answerNextWith).
 * "WeChat installed" is the OpenSDK's check that package com.tencent.mm exists with WeChat's signature:
 * the host (a test, or the start) installs packageInfo() in the package manager. Without it the app sees
 * WeChat as not installed. Under Robolectric a started activity is only recorded, so the host also launches
 * the activities the app starts (this one, then the app's WXEntryActivity with the answer) from the recorded
 * intents.
 */
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obterex.stubs.server.StandInServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

public class WXEntryActivity extends Activity {

    private static final String TAG = "WeChatStandIn";

    public static final String PACKAGE = "com.tencent.mm";

    private static String weChatUser = "wx_player";
    private static int nextErrCode = BaseResp.ErrCode.ERR_OK;
    private static boolean nextPaymentPaid = false;

    /**
     * For tests: the next sign-in or share answers with this BaseResp.ErrCode (ERR_USER_CANCEL,
     * ERR_AUTH_DENIED, ERR_SENT_FAILED, ...) instead of ERR_OK.
     */
    public static synchronized void answerNextWith(int errCode) {
        nextErrCode = errCode;
    }

    /** For tests: the user pays the next payment (ERR_OK); otherwise a payment is cancelled. */
    public static synchronized void answerNextPaymentPaid() {
        nextPaymentPaid = true;
    }

    private static synchronized int takeErrCode() {
        int errCode = nextErrCode;
        nextErrCode = BaseResp.ErrCode.ERR_OK;
        return errCode;
    }

    private static synchronized int takePayErrCode() {
        int errCode = nextPaymentPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        nextPaymentPaid = false;
        return errCode;
    }

    /**
     * The WeChat package as the phone's package manager knows it: WeChat's signing certificate (the one the
     * OpenSDK checks for, read from the SDK), the OpenSDK level it supports, its pay entry and this activity.
     */
    public static PackageInfo packageInfo() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        app.metaData = new Bundle();
        app.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        app.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WXEntryActivity.class.getName());
        ActivityInfo entry = new ActivityInfo();
        entry.name = WXEntryActivity.class.getName();
        entry.packageName = PACKAGE;
        entry.applicationInfo = app;
        entry.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = Build.SDK_VERSION_NAME;
        info.applicationInfo = app;
        info.activities = new ActivityInfo[]{entry};
        info.signatures = new Signature[]{new Signature(wechatCertificate())};
        return info;
    }

    private static String wechatCertificate() {
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WeChat OpenSDK without its signature constant", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        answer(getIntent());
        finish();
    }

    private void answer(Intent request) {
        Bundle extras = request.getExtras();
        String caller = request.getStringExtra("_mmessage_appPackage");
        String content = request.getStringExtra("_mmessage_content");
        if (extras == null || caller == null) {
            Log.e(TAG, "not an OpenSDK request: " + request);
            return;
        }
        // "weixin://sendreq?appid=<app id>"; a payment names its app in the PayReq instead.
        String appId = content != null ? Uri.parse(content).getQueryParameter("appid") : null;
        String entry = ".wxapi.WXEntryActivity";
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                SendAuth.Req req = new SendAuth.Req(extras);
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.errCode = takeErrCode();
                auth.state = req.state;
                auth.transaction = req.transaction;
                if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
                    auth.authResult = true;
                    auth.code = StandInServer.issueWechatCode(appId, weChatUser);
                    auth.lang = "zh_CN";
                    auth.country = "CN";
                }
                resp = auth;
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
                resp = new SendMessageToWX.Resp();
                resp.errCode = takeErrCode();
                resp.transaction = req.transaction;
                break;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                PayReq req = new PayReq();
                req.fromBundle(extras);
                PayResp pay = new PayResp();
                pay.errCode = takePayErrCode();
                pay.transaction = req.transaction;
                pay.prepayId = req.prepayId;
                pay.extData = req.extData;
                appId = req.appId;
                resp = pay;
                entry = ".wxapi.WXPayEntryActivity";
                break;
            }
            default:
                Log.e(TAG, "request not answered by the stand-in: " + extras.getInt("_wxapi_command_type"));
                return;
        }
        Log.i(TAG, "answers " + caller + " (" + appId + "): type " + resp.getType() + ", errCode " + resp.errCode);
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The mark handleIntent looks for on an intent from WeChat.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = caller;
        args.targetClassName = caller + entry;
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        MMessageActV2.send(this, args);
    }
}
