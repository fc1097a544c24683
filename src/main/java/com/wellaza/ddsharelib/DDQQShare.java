/*
 * Builds share parameter bundles for link shares and local-image shares, then hands them to the
 * Tencent SDK on the main thread. Every result goes to DDSdk.shareResultCallBack with platform QQ.
 * A single instance is created by Build.builder(), which reads the static app id and context
 * stored by setAppId and setContext, so both setters must run before the first builder call. The
 * host must forward activity results through onActivityResult so the SDK can deliver share
 * outcomes to the shared listener.
 */
package com.wellaza.ddsharelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class DDQQShare {
        private static String TAG = DDQQShare.class.getSimpleName();
        private static DDQQShare INSTANCE = null;
        /**
         * Static and written only by Build.setContext; the constructor dereferences it, so it must
         * be set before builder() first runs.
         */
        private static Context mContext;
        private static String mAppid;
        private boolean isUsed = false;
        /**
         * Replaced by each send call; a queued share is unaffected by a later call because the
         * posted runnable captures the Bundle argument, not this field.
         */
        private Bundle params = null;
        private Tencent mTencent;
        /**
         * Called only from Build.builder(), so the app id used is whatever the static mAppid held
         * at that first call.
         */
        private DDQQShare(String appId){
            Log.e("suiyi","qq appid :"+appId);
             mTencent = Tencent.createInstance(appId, mContext.getApplicationContext());
            isUsed = true;
        }

        /**
         * Returns null until Build.builder() has run once; DDShareSDK.onActivityResult checks for
         * that.
         */
        protected static DDQQShare getINSTANCE(){
            return INSTANCE;
        }
        /**
         * Needs a current activity from DDSDKCore for the app label. A null or empty summary
         * leaves its key out, while imageUrl is stored even when null, as it is for sendVideo and
         * sendWebpage.
         */
        public void sendTextAndPic(String title,String targetUrl, String imageUrl, String summary,boolean shareToFriends) {
            Activity topActivity = DDSDKCore.getInstance().getActivity();
            params = new Bundle();
            params.putInt("req_type", 1);//分享类型
            params.putString("title", title);//分享标题
            if (!TextUtils.isEmpty(summary)) {
                params.putString("summary", summary);//分享摘要
            }
            params.putString("targetUrl", targetUrl);//分享的链接
            params.putString("imageUrl", imageUrl);
            String appName = topActivity.getApplicationInfo().loadLabel(topActivity.getPackageManager()).toString();
            params.putString("appName", appName);//应用名字

            doShareToQQ(params,shareToFriends);
        }
        /**
         * Video and web page go out as a link share (req_type 1) to the given url.
         */
        public void sendVideo(String targetUrl,String title,String summary,boolean shareToFriends) {
            sendTextAndPic(title, targetUrl, null, summary, shareToFriends);
        }


        /**
         * A null or empty path, or a file that does not exist, only logs and returns, so no
         * share-result callback fires for these cases.
         */
        public void sendPicture(String imagePath,boolean shareToFriends) {
            Activity topActivity = DDSDKCore.getInstance().getActivity();
            if (TextUtils.isEmpty(imagePath)) {
                Log.e(TAG, "error qq sendPicture path is null");
                return;
            }
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                Log.e(TAG, "error qq sendPicture path not exists");
                return;
            }
            params = new Bundle();
            // Type 5 goes with a local file path under imageLocalUrl, unlike the URL-based type 1
            // used by sendTextAndPic.
            params.putInt("req_type", 5);//分享类型
            params.putString("imageLocalUrl", imagePath);//本地图片路径
            String appName = topActivity.getApplicationInfo().loadLabel(topActivity.getPackageManager()).toString();

            params.putString("appName", appName);//应用名字

            doShareToQQ(params,shareToFriends);
        }


        /**
         * Same link share as sendVideo; the bundle has a null imageUrl.
         */
        public void sendWebpage(String targetUrl,String title,String summary,boolean shareToFriends) {
            sendTextAndPic(title, targetUrl, null, summary, shareToFriends);
        }
        /**
         * true sends through shareToQQ and false through shareToQzone; the activity is read when
         * the runnable runs, not when it is posted.
         */
        private void doShareToQQ(final Bundle params,final boolean FriendsOrCircle) {
                // QQ分享要在主线程做
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With no Tencent instance the share is dropped silently and no result
                        // callback is made.
                        if(null != mTencent) {
                            if (FriendsOrCircle){
                                mTencent.shareToQQ(DDSDKCore.getInstance().getActivity(), params, mIUiListener);
                            } else {

                                mTencent.shareToQzone(DDSDKCore.getInstance().getActivity(), params, mIUiListener);

                            }
                        }
                    }
                });

        }
        /**
         * One listener for every share call and for onActivityResult, mapping complete, error and
         * cancel to SUCCESS, FAIL and CANNEL.
         */
        private IUiListener mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Log.e("dd qq share", "qq 分享成功");
                DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ,SDKInterface.ShareRespType.SUCCESS);
            }

            @Override
            public void onError(UiError error) {
                Log.e("dd qq share", "qq 分享失败：" + error.errorMessage + ";errorcode:" + error.errorCode + ";errordetail:" + error.errorDetail);
                DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ,SDKInterface.ShareRespType.FAIL);
            }

            @Override
            public void onCancel() {
                Log.d("dd qq share", "qq 分享取消");
                DDSdk.shareResultCallBack(SDKInterface.SharePlatform.QQ,SDKInterface.ShareRespType.CANNEL);
            }
        };
        /**
         * Every result first goes to onActivityResultData. For request code 10100 with result
         * 10103, 10104 or 11103, handleResultData is also called with the same listener.
         */
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (!isUsed) return;
            Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);
            if (requestCode == 10100) {
                if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                    Tencent.handleResultData(data, mIUiListener);
                }
            }
        }

        /**
         * Each setter writes a static field of the outer class and returns a Build. The values are
         * static, so it does not matter which Build object the chain continues on.
         */
        public static class Build {
            private Build mBuild = null;
            public Build setAppId(String appId) {
                mAppid = appId;
                if (mBuild == null) {
                    mBuild = new Build();
                }
                return mBuild;
            }
            public Build setContext(Context context) {
                // Keeps only the application context; a null context throws here.
                mContext = context.getApplicationContext();
                if (mBuild == null) {
                    mBuild = new Build();
                }
                return mBuild;
            }
            /**
             * Double-checked creation under the class lock. After the first call, later calls
             * return the same instance even if setAppId has since stored a different id.
             */
            public DDQQShare builder(){
                if (INSTANCE == null) {
                    synchronized (DDQQShare.class) {
                        if (INSTANCE == null) {
                            INSTANCE = new DDQQShare(mAppid);
                        }
                    }
                }
                return INSTANCE;
            }
        }

}
