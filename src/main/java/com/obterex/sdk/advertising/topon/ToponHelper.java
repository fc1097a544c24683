/*
 * Connects the host SDK's generic advertising interface to the TopOn ad SDK. initAdvertising reads
 * app_id, app_key and is_debug_enable from a JSON config. Until an attempt succeeds, each call
 * that has both credentials turns off AutoSize scaling for the ad SDK's activities and initializes
 * the SDK on the current activity, which sets the shared isInited flag. showAd, load and hasLoaded
 * go through reflection to a singleton Topon…Function class named after the ADVideoType. The init
 * result goes to the ObterexAdvertising delegate and its common result callback.
 */
package com.obterex.sdk.advertising.topon;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity_T;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity_T;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Landscape_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.advertising.ADVideoType;
import com.obterex.sdk.advertising.AdvertFunction;
import com.obterex.sdk.advertising.BaseAdvertisingHelper;
import com.obterex.sdk.advertising.ObterexAdvertising;
import com.obterex.sdk.utils.ContextUtils;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.ss.android.downloadlib.activity.JumpKllkActivity;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.compliance.AppDetailInfoActivity;
import com.ss.android.downloadlib.addownload.compliance.AppPrivacyPolicyActivity;
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;
import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponHelper implements BaseAdvertisingHelper {
    private static final String TAG = "ToponHelper";
    private final String className = "com.anythink.core.api.ATSDK";
    /**
     * Lazily created by getInstance, which uses double-checked locking so that concurrent first
     * calls share one instance.
     */
    private static ToponHelper instance;
    /**
     * The credentials persist across initAdvertising calls, so app_id and app_key may arrive in
     * separate JSON objects and still combine.
     */
    private String appid;
    private String appkey;
    private boolean isDebug;
    /**
     * Set to true only after ATSDK.init and the delegate notification return without throwing. It
     * blocks re-initialization and lets setDelegate replay the success event.
     */
    public static boolean isInited = false;

    private ToponHelper() {

    }

    public static ToponHelper getInstance() {
        if (instance == null) {
            synchronized (ToponHelper.class) {
                if (instance == null) {
                    instance = new ToponHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void initAdvertising(JSONObject dataJson) throws JSONException {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ToponHelper initAdvertising");
        // A null config does nothing, not even a failure callback.
        if(dataJson != null) {
            if (dataJson.has("app_id")) {
                appid = dataJson.getString("app_id");
            }
            if (dataJson.has("is_debug_enable")) {
                isDebug = dataJson.getBoolean("is_debug_enable");
                // The debug flag applies to SDK network logging at once, even when the credentials
                // below are missing and init is skipped.
                setDebug(isDebug);
            }
            if (dataJson.has("app_key")) {
                appkey = dataJson.getString("app_key");
            }
            // When either credential is absent or empty, the method returns silently with no
            // failure result. A later call that supplies the missing value can still initialize.
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey)) return;
            // A failed attempt leaves isInited false, so the cancel-adapt registration, init and
            // dialog request below run again on the next call.
            if(!isInited) {
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, "", "initialize", "ad-initialize", "ToponHelper start initialize");
                addCancelAdapt();
                initTopOnSdk(appid, appkey);
                // This runs whether or not initTopOnSdk just succeeded, because it depends only on
                // isInited having been false on entry.
                GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(new GDTAppDialogClickListener() {
                    public void onButtonClick(int buttonType) {
                        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ToponHelper showOpenOrInstallAppDialog, buttonType" + buttonType);
                    }
                });
            }
        }
    }

    @Override
    public void onUserLogin(String fpid) {
        // A null or empty id is ignored. Otherwise the id is passed to ATSDK as the custom
        // user_id.
        if(!TextUtils.isEmpty(fpid)) {
            Map<String, Object> customMap = new HashMap<>();
            customMap.put("user_id", fpid);
            ATSDK.initCustomMap(customMap);
            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ToponHelper initCustomMap, fpid" + fpid);
        }
    }

    /**
     * Replays the success event for a delegate attached after init. Before init, initTopOnSdk
     * notifies whatever delegate ObterexAdvertising holds at that moment instead.
     */
    @Override
    public void setDelegate(ObterexAdvertising.Delegate mDelegate) {
        if(mDelegate != null && isInited) {
            mDelegate.onAdInitSuccessful();
        }
    }

    public void addCancelAdapt() {
        // Each listed stub, compliance and download activity is registered with AutoSize's
        // external adapt manager as excluded from adaptation.
        AutoSizeConfig.getInstance().getExternalAdaptManager()
                .addCancelAdaptOfActivity(Stub_Activity.class)
                .addCancelAdaptOfActivity(Stub_SingleTask_Activity.class)
                .addCancelAdaptOfActivity(Stub_SingleTask_Activity_T.class)
                .addCancelAdaptOfActivity(Stub_Standard_Activity.class)
                .addCancelAdaptOfActivity(Stub_Standard_Activity_T.class)
                .addCancelAdaptOfActivity(Stub_Standard_Landscape_Activity.class)
                .addCancelAdaptOfActivity(Stub_Standard_Portrait_Activity.class)

                .addCancelAdaptOfActivity(AppPrivacyPolicyActivity.class)
                .addCancelAdaptOfActivity(AppDetailInfoActivity.class)
                .addCancelAdaptOfActivity(TTDelegateActivity.class)
                .addCancelAdaptOfActivity(JumpKllkActivity.class)
                .addCancelAdaptOfActivity(DownloadTaskDeleteActivity.class)
                .addCancelAdaptOfActivity(JumpUnknownSourceActivity.class);
    }

    public void setDebug(boolean isDebug) {
        ATSDK.setNetworkLogDebug(isDebug);
    }

    /**
     * Resolves the per-format function by name. A videoType value of "RewardAd" gives
     * com.obterex.sdk.advertising.topon.ToponRewardAdFunction. The class needs a public static
     * no-arg getInstance. Any failure inside the try is printed and yields null.
     */
    private AdvertFunction getFunction(ADVideoType videoType) {
        String className = String.format("com.obterex.sdk.advertising.topon.Topon%sFunction", videoType.videoType);
        try {
            Class<?> clazz = Class.forName(className);
            Method function = clazz.getMethod("getInstance");
            return (AdvertFunction) function.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result turns showAd and load into no-ops and makes hasLoaded return false, so a
        // missing or broken format class fails quietly apart from the printed stack trace.
        return null;
    }

    @Override
    public void showAd(ADVideoType videoType, String adUnitId) {
        // The lookup runs again on every call, with no caching. The target classes hand back their
        // own singleton, so state still carries over between calls.
        AdvertFunction advertFunction = getFunction(videoType);
        if (advertFunction != null) advertFunction.showAd(adUnitId);
    }

    @Override
    public void load(ADVideoType videoType, String adUnitId) {
        AdvertFunction advertFunction = getFunction(videoType);
        if (advertFunction != null) advertFunction.load(adUnitId);
    }

    @Override
    public boolean hasLoaded(ADVideoType videoType, String adUnitId) {
        AdvertFunction advertFunction = getFunction(videoType);
        return (advertFunction != null)? advertFunction.hasLoaded(adUnitId) : false;
    }

    public void initTopOnSdk(String appid, String appkey) {
        // Init needs a live activity. Without one, a failure is reported and isInited stays false.
        Activity activity = ContextUtils.getCurrentActivity();
        if(activity!= null){
            try{
                Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());
                // Runs the SDK's integration check on the activity before init.
                ATSDK.integrationChecking(activity);
                ATSDK.init(activity, appid, appkey);
                // The delegate is read now, not passed in. A delegate attached later is covered by
                // setDelegate, which fires only once isInited is true.
                ObterexAdvertising.Delegate mDelegate = ObterexAdvertising.getInstance().getDelegate();
                if(mDelegate != null) {
                    mDelegate.onAdInitSuccessful();
                }
                // This is set after the delegate call, so a delegate that throws sends control to
                // the catch block and leaves the SDK marked not initialized.
                isInited = true;
                if(isDebug) {
                    // In debug mode only, the SDK is asked for test-mode device info, which is
                    // written to the Android log.
                    ATSDK.testModeDeviceInfo(ContextUtils.getCurrentActivity(), new DeviceInfoCallback() {
                        @Override
                        public void deviceInfo(String deviceInfo) {
                            Log.i(TAG, "deviceInfo: " + deviceInfo);
                        }
                    });
                }
                ObterexAdvertising.getInstance().reportLifeCycleLog(TAG, "", "onSdkInitialized", "ad-initialize-success", "topon initialize success");
                callbackCommonResult("TopOn_InitializeSuccess", null);
            }
            catch (Exception e){
                callbackCommonResult("TopOn_InitializeFailed", e.getMessage());
                LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon advert init fail: " + e.getMessage());
                e.printStackTrace();
            }
        }
        else{
            callbackCommonResult("TopOn_InitializeFailed", "current activity don not exist");
            LogUtil.terminal(LogUtil.LogType.m, LogUtil.NetLogType.rum, ObterexAdvertising.TAG, "topon advert init fail: current activity don not exist");
        }
    }

    /**
     * Forwards a result type and optional error text to ObterexAdvertising without changing them.
     */
    public void callbackCommonResult(String type, String error) {
        ObterexAdvertising.getInstance().callbackCommonResult(type, error);
    }
}
