/*
 * Sends six share requests that ddOpenSDKShare must drop. It checks that no callback reached Unity
 * and that Tencent recorded no share target. A valid WeChat text share afterwards must still
 * answer success.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;

import com.obterex.sdk.social.SocialHarness;
import com.tencent.tauth.Tencent;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** Shares the code drops: a reserved or unknown platform or kind, bad JSON, no scene, a QQ picture that isn't there. */
public class ShareInputTest extends SocialHarness {

    @Test
    public void droppedSharesSendNothingAndLaterSharesStillWork() {
        installWeChat();
        start();
        // In order: plat 3, plat 9, shareType 9, text that isn't JSON, no friendsOrCircle, and a
        // QQ picture path that doesn't exist.
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":3,\"shareType\":1,\"content\":\"x\",\"friendsOrCircle\":true}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":9,\"shareType\":1,\"content\":\"x\",\"friendsOrCircle\":true}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":1,\"shareType\":9,\"content\":\"x\",\"friendsOrCircle\":true}");
        DDSdkUnityWrapper.ddOpenSDKShare("not json");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":1,\"shareType\":1,\"content\":\"x\"}");
        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":2,\"shareType\":2,\"picPath\":\"/no/such.png\",\"friendsOrCircle\":true}");
        // One settle lets any queued callback arrive before the count is checked.
        settle();
        assertEquals(0, messages("onDDSDKShareCallback").size());
        assertEquals(null, Tencent.lastShareTarget());

        DDSdkUnityWrapper.ddOpenSDKShare("{\"plat\":1,\"shareType\":1,\"content\":\"x\",\"friendsOrCircle\":true}");
        assertEquals("{\"platform\":\"wechart\",\"result\":\"success\",\"code\":1}", await("onDDSDKShareCallback", 1));
    }
}
