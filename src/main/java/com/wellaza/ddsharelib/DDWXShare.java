/*
 * Sends text, images, videos and web pages to WeChat chats or moments. Build stores the app id and
 * the application context in static fields. The first builder call creates the one instance, and
 * its constructor registers the app with the WeChat API. Each public send first checks that WeChat
 * is installed, then fills a WXMediaMessage for its content type and passes it to sendMessage.
 * sendMessage wraps the message in a request and hands it to the API.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Singleton wrapper around the WeChat share API, the mirror of DDQQShare. The instance is created
 * through Build. The share result comes back from WeChat to WXEntryActivity, which reports it
 * through DDSdk.shareResultCallBack; only "WeChat not installed" is reported from here.
 */
public class DDWXShare {
        private static String TAG = DDWXShare.class.getSimpleName();
        private static DDWXShare INSTANCE = null;
        /**
         * The application context from Build.setContext. The constructor and sendPicture(int) read
         * it.
         */
        private static Context mContext;
        /**
         * Read only by the first builder call, so later changes don't reach an instance that
         * already exists.
         */
        private static String mAppid;
        /**
         * Thumbnail edge in pixels. Thumbnails are scaled to exactly 150 by 150, whatever the
         * image's proportions.
         */
        private static final int THUMB_SIZE = 150;
        private IWXAPI api;
        private DDWXShare(String appId){
            Log.e("suiyi","wechat appid :"+appId);
            // mContext must already be set by Build.setContext.
            api = WXAPIFactory.createWXAPI(mContext, appId, true);
            api.registerApp(appId);
        }

        /**
         * Plain text. true shares to moments (timeline), false to a chat.
         */
        public void sendText(String text,boolean friendsOrCircle) {
            // Every send checks first, so a missing WeChat is reported once per attempt and
            // nothing is built.
            if (!checkInstalled()) return;
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The same string goes as the text object and as the description.
            msg.description = text;
            sendMessage(msg, "text", friendsOrCircle);
        }

        /**
         * Image from an app resource. A resource that gives no bitmap is logged and dropped, and no
         * share callback fires.
         */
        public void sendPicture(int resId,boolean friendsOrCircle) {
            if (!checkInstalled()) return;
            // decodeResource gives null for a resource that is not a decodable image.
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
            if (bmp == null) {
                Log.e(TAG, "error wechat sendPicture resource not found");
                return;
            }
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
            // The full bitmap goes as the image, and a 150 by 150 copy goes as the thumbnail.
            msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            sendMessage(msg, "img", friendsOrCircle);
        }

        /**
         * Local image file. A null, empty or nonexistent path is logged and dropped, and no share
         * callback fires.
         */
        public void sendPicture(String imagePath,boolean friendsOrCircle) {
            if (!checkInstalled()) return;
            if (TextUtils.isEmpty(imagePath)) {
                Log.e(TAG, "error wechat sendPicture path is null");
                return;
            }
            // Checked before the image object is built, so a missing file stops the share here.
            if (!new File(imagePath).exists()) {
                Log.e(TAG, "error wechat sendPicture path not exists");
                return;
            }
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(imagePath);
            WXMediaMessage msg = new WXMediaMessage(imgObj);
            // Decoding here is only for the thumbnail. If it fails, the image still goes out by
            // its path, just without a thumbnail.
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            if (bmp != null) {
                msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
            }
            sendMessage(msg, "img", friendsOrCircle);
        }

        public void sendVideo(String url,String title,String description,boolean friendsOrCircle) {
            if (!checkInstalled()) return;
            WXVideoObject video = new WXVideoObject();
            // The video is sent as a URL, not as file data.
            video.videoUrl = url;
            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = description;
            sendMessage(msg, "video", friendsOrCircle);
        }

        public void sendWebpage(String url,String title,String description,boolean friendsOrCircle) {
            if (!checkInstalled()) return;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            sendMessage(msg, "webpage", friendsOrCircle);
        }

        /**
         * Without WeChat on the device the share ends here with WECHAT_UNINSTALL.
         */
        private boolean checkInstalled() {
            if (!api.isWXAppInstalled()) {
                Log.e(TAG, "wechat not installed");
                // Reported here because no request reaches WeChat in this case, so WXEntryActivity
                // would get no answer to report.
                DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.WECHAT_UNINSTALL);
                return false;
            }
            return true;
        }

        private void sendMessage(WXMediaMessage msg, String type, boolean friendsOrCircle) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the content type followed by the send time in milliseconds.
            // Requests of the same type therefore differ by their send time.
            req.transaction = type + System.currentTimeMillis();
            req.message = msg;
            req.scene = friendsOrCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }

        /**
         * Setters write static fields shared by every DDWXShare. Both setAppId and setContext must
         * come before builder, because the app id and context are read only when the singleton is
         * first created.
         */
        public static class Build {
            /**
             * Each Build has its own mBuild, so the first setter on a new Build returns a second
             * Build. The values are static, so a chain of calls still reaches builder with them.
             */
            private Build mBuild = null;
            public Build setAppId(String appId) {
                mAppid = appId;
                if (mBuild == null) {
                    mBuild = new Build();
                }
                return mBuild;
            }
            public Build setContext(Context context) {
                // Only the application context is kept, so the static field never holds an
                // activity. context must not be null.
                mContext = context.getApplicationContext();
                if (mBuild == null) {
                    mBuild = new Build();
                }
                return mBuild;
            }
            public DDWXShare builder(){
                // Checked a second time under the class lock, so two threads calling builder
                // together make one instance. After that, a changed app id or context is ignored.
                if (INSTANCE == null) {
                    synchronized (DDWXShare.class) {
                        if (INSTANCE == null) {
                            INSTANCE = new DDWXShare(mAppid);
                        }
                    }
                }
                return INSTANCE;
            }
        }

}
