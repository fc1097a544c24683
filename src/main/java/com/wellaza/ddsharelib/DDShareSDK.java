/*
 * Process-wide entry point that holds a JSON share config string. It builds WeChat and QQ share
 * objects from the "appid" inside the config's "wechart" and "qq" objects. Activity results go to
 * the QQ instance once it exists.
 */
package com.wellaza.ddsharelib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DDShareSDK {
    private static String TAG = DDShareSDK.class.getSimpleName();
    private static DDShareSDK INSTANCE = null;
    private static final int THUMB_SIZE = 150;
    private Context mContext;
    private String mConfig;
    private DDShareSDK(Context context) {
        this.mContext = context;
    }
    /**
     * Only the first caller's context is kept; context arguments on later calls are ignored.
     */
    public static DDShareSDK getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DDShareSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DDShareSDK(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The first non-empty config wins. For example, setConfig("") then setConfig(x) stores x, but
     * a later setConfig(y) keeps x.
     */
    public void setConfig(String config) {
        if (!TextUtils.isEmpty(mConfig)) return;
        mConfig = config;
    }
    /**
     * Throws when no config is set. Returns null when the JSON is malformed or lacks "wechart" or
     * its "appid", because getJSONObject and getString throw JSONException for missing keys.
     */
    public DDWXShare getWXShare(){
        if  (TextUtils.isEmpty(mConfig)) throw new RuntimeException("wechat appid is null");
        String appId = "";
        try {
            Log.e("suiyi","wechart config:" + mConfig);
            JSONObject shareConfig = new JSONObject(mConfig).getJSONObject("wechart");
            appId = shareConfig.getString("appid");

            return new DDWXShare.Build()
                    .setAppId(appId)
                    .setContext(mContext)
                    .builder();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same contract as getWXShare, keyed on "qq".
     */
    public DDQQShare getQQShare(){
        if  (TextUtils.isEmpty(mConfig)) throw new RuntimeException("qq appid is null");
        String appId = "";
        try {
            Log.e("suiyi","qq config:" + mConfig);
            JSONObject shareConfig = new JSONObject(mConfig).getJSONObject("qq");
            Log.e("suiyi","qq shareConfig:" + shareConfig.toString());
            appId = shareConfig.getString("appid");
            return new DDQQShare.Build()
                    .setAppId(appId)
                    .setContext(mContext)
                    .builder();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("suiyi","qq111:" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Does nothing until getQQShare has built the QQ instance.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DDQQShare ddqqShare = DDQQShare.getINSTANCE();
        if (ddqqShare != null) {
            ddqqShare.onActivityResult(requestCode,resultCode,data);
        }
    }
}
