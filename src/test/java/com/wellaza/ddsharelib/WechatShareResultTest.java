/*
 * Shares the same WeChat text four times and checks each result string Unity gets. Before
 * installWeChat it is wechatUninstall with code -2. After it, a queued user cancel maps to cannel
 * -1, and a send failure or a ban maps to fail 0.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.social.SocialHarness;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** A phone without WeChat, and what WeChat answers a share with, as Unity hears it. */
public class WechatShareResultTest extends SocialHarness {

    @Test
    public void missingWeChatCancelAndFailuresReachUnity() {
        start();
        assertEquals("{\"platform\":\"wechart\",\"result\":\"wechatUninstall\",\"code\":-2}", share(1));
        installWeChat();
        WXEntryActivity.answerNextWith(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("{\"platform\":\"wechart\",\"result\":\"cannel\",\"code\":-1}", share(2));
        WXEntryActivity.answerNextWith(BaseResp.ErrCode.ERR_SENT_FAILED);
        assertEquals("{\"platform\":\"wechart\",\"result\":\"fail\",\"code\":0}", share(3));
        // ERR_BAN gives the same fail result as ERR_SENT_FAILED.
        WXEntryActivity.answerNextWith(BaseResp.ErrCode.ERR_BAN);
        assertEquals("{\"platform\":\"wechart\",\"result\":\"fail\",\"code\":0}", share(4));
        assertEquals(4, messages("onDDSDKShareCallback").size());
    }

    /**
     * Returns the count-th callback, so the calls must go in order 1, 2, 3, 4.
     */
    private static String share(int count) {
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":1,\"shareType\":1,\"content\":\"hi\",\"friendsOrCircle\":false}");
        return await("onDDSDKShareCallback", count);
    }
}
