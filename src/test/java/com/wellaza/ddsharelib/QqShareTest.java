/*
 * Sends plat 2 share requests to ddOpenSDKShare and reads, from Tencent, the target and params of
 * each last share. friendsOrCircle true sends to QQ and false to Qzone. Each answer reaches Unity
 * as onDDSDKShareCallback in the RESULT format. A queued cancel and a queued error then check the
 * other two results.
 */
package com.wellaza.ddsharelib;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import com.obterex.sdk.social.SocialHarness;
import com.tencent.tauth.Tencent;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.io.File;
import org.junit.Test;

/** ddOpenSDKShare to QQ: text and picture, picture, video, webpage go to QQ friends or Qzone; QQ's answers reach Unity. */
public class QqShareTest extends SocialHarness {

    /**
     * Unity's QQ share result: the result text and the code fill the two placeholders, for example
     * success and 1.
     */
    private static final String RESULT = "{\"platform\":\"qq\",\"result\":\"%s\",\"code\":%d}";

    @Test
    public void eachKindIsSharedToQqOrQzoneAndAnswered() throws Exception {
        start();
        // A real temporary file, since ShareInputTest shows that a QQ picture share with a path
        // that doesn't exist is dropped.
        String picture = File.createTempFile("share", ".png").toString();

        Bundle text = share(1, "{\"plat\":2,\"shareType\":1,\"url\":\"http://w.example/0\",\"picPath\":\"" + picture
                + "\",\"content\":\"c\",\"friendsOrCircle\":true}", "QQ");
        assertEquals(1, text.getInt("req_type"));
        assertEquals(picture, text.getString("imageUrl"));
        Bundle pic = share(2, "{\"plat\":2,\"shareType\":2,\"picPath\":\"" + picture + "\",\"friendsOrCircle\":false}", "Qzone");
        assertEquals(5, pic.getInt("req_type"));
        assertEquals(picture, pic.getString("imageLocalUrl"));
        Bundle video = share(3, "{\"plat\":2,\"shareType\":3,\"url\":\"http://v.example/1\",\"title\":\"clip\",\"description\":\"d\",\"friendsOrCircle\":true}", "QQ");
        assertEquals("http://v.example/1", video.getString("targetUrl"));
        assertEquals("clip", video.getString("title"));
        assertEquals("d", video.getString("summary"));
        Bundle page = share(4, "{\"plat\":2,\"shareType\":4,\"url\":\"http://w.example/2\",\"title\":\"page\",\"friendsOrCircle\":false}", "Qzone");
        assertEquals("page", page.getString("title"));
        // All four callbacks so far must be successes.
        for (String result : messages("onDDSDKShareCallback")) {
            assertEquals(String.format(RESULT, "success", 1), result);
        }

        Tencent.answerNextWithCancel();
        share(5, "{\"plat\":2,\"shareType\":4,\"url\":\"http://w.example/3\",\"friendsOrCircle\":true}", "QQ");
        assertEquals(String.format(RESULT, "cannel", -1), await("onDDSDKShareCallback", 5));
        Tencent.answerNextWithError(-6, "bad share");
        share(6, "{\"plat\":2,\"shareType\":4,\"url\":\"http://w.example/4\",\"friendsOrCircle\":true}", "QQ");
        assertEquals(String.format(RESULT, "fail", 0), await("onDDSDKShareCallback", 6));
    }

    /** The params QQ got for the count-th share, sent to target; QQ's answer awaited. */
    private static Bundle share(int count, String json, String target) {
        DDSdkUnityWrapper.ddOpenSDKShare(json);
        await("onDDSDKShareCallback", count);
        assertEquals(target, Tencent.lastShareTarget());
        return Tencent.lastShareParams();
    }
}
