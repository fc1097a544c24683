/*
 * With WeChat installed, shares text, a picture from a path, a picture from a resource id, a video
 * and a webpage. It inspects the SendMessageToWX.Req that each share started. friendsOrCircle true
 * picks the moments scene and false the friends scene. All five answers must reach Unity as
 * success.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obterex.dreamdetective.R;
import com.obterex.sdk.social.SocialHarness;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ddOpenSDKShare to WeChat: each kind of message goes to WeChat for friends or moments, and its result comes back. */
public class WechatShareTest extends SocialHarness {

    /**
     * Scene constants come from the WeChat SDK, so the asserts compare with the values the request
     * itself carries.
     */
    private static final int MOMENTS = SendMessageToWX.Req.WXSceneTimeline;
    private static final int FRIENDS = SendMessageToWX.Req.WXSceneSession;

    @Test
    public void textPictureVideoAndWebpageAreSharedToFriendsOrMoments() throws Exception {
        installWeChat();
        start();
        File picture = File.createTempFile("share", ".png");

        SendMessageToWX.Req text = share(1, "{\"plat\":1,\"shareType\":1,\"content\":\"hello\",\"friendsOrCircle\":true}");
        assertEquals(MOMENTS, text.scene);
        SendMessageToWX.Req path = share(2, "{\"plat\":1,\"shareType\":2,\"picPath\":\"" + picture + "\",\"friendsOrCircle\":false}");
        assertEquals(FRIENDS, path.scene);
        assertEquals(WXMediaMessage.IMediaObject.TYPE_IMAGE, path.message.getType());
        // picResid takes an Android drawable id instead of a file path, and the share still
        // becomes an image message.
        SendMessageToWX.Req res = share(3, "{\"plat\":1,\"shareType\":2,\"picResid\":" + R.drawable.dd__account_wx_button + ",\"friendsOrCircle\":true}");
        assertEquals(WXMediaMessage.IMediaObject.TYPE_IMAGE, res.message.getType());
        SendMessageToWX.Req video = share(4, "{\"plat\":1,\"shareType\":3,\"url\":\"http://v.example/1\",\"title\":\"clip\",\"friendsOrCircle\":true}");
        assertEquals("http://v.example/1", ((WXVideoObject) video.message.mediaObject).videoUrl);
        SendMessageToWX.Req page = share(5, "{\"plat\":1,\"shareType\":4,\"url\":\"http://w.example/1\",\"title\":\"page\",\"friendsOrCircle\":false}");
        assertEquals("http://w.example/1", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        assertEquals(FRIENDS, page.scene);

        // Five shares give exactly five callbacks, so none was dropped or answered twice.
        assertEquals(5, messages("onDDSDKShareCallback").size());
        for (String result : messages("onDDSDKShareCallback")) {
            assertEquals("{\"platform\":\"wechart\",\"result\":\"success\",\"code\":1}", result);
        }
    }

    /** The request the app sent WeChat for the count-th share; WeChat's answer awaited. */
    private static SendMessageToWX.Req share(int count, String json) {
        // Rebuilds the request from the extras of the started activity's intent that Robolectric
        // recorded, using the Req constructor that takes a Bundle. It then waits for the count-th
        // callback, so the next share's count follows on.
        DDSdkUnityWrapper.ddOpenSDKShare(json);
        SendMessageToWX.Req req = new SendMessageToWX.Req(
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getExtras());
        await("onDDSDKShareCallback", count);
        return req;
    }
}
