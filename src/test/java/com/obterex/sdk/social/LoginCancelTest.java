/*
 * Drives three social logins and checks how each reaches Unity. A WeChat user cancel and a QQ
 * cancel both arrive as onDDSdkLoginCancel and leave the SDK logged out. A WeChat auth denial
 * arrives as onDDSdkLoginFail.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.tencent.tauth.Tencent;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** Backing out of WeChat or QQ cancels the login; WeChat refusing it fails it. */
public class LoginCancelTest extends SocialHarness {

    @Test
    public void socialCancelsReachUnityAsLoginCancel() {
        installWeChat();
        start();
        WXEntryActivity.answerNextWith(BaseResp.ErrCode.ERR_USER_CANCEL);
        login(2);
        await("onDDSdkLoginCancel", 1);
        Tencent.answerNextWithCancel();
        login(3);
        await("onDDSdkLoginCancel", 2);
        assertEquals(false, DDSdkUnityWrapper.ddOpenSDKCheckLogin());

        // The fail and cancel counts checked afterwards show that the denial added one fail and no
        // third cancel.
        WXEntryActivity.answerNextWith(BaseResp.ErrCode.ERR_AUTH_DENIED);
        login(2);
        assertEquals("微信登录不支持", await("onDDSdkLoginFail", 1));
        assertEquals(1, messages("onDDSdkLoginFail").size());
        assertEquals(2, messages("onDDSdkLoginCancel").size());
    }
}
