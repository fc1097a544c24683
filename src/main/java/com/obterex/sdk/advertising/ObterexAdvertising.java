/*
 * Runs the advertising module. initialize reads a JSON config, resolves one helper per listed
 * adapter by reflection, initializes it with that adapter's own JSON object and keeps it in
 * adHelpers. loadAd, showAd and hasAdLoaded do not use that map: they turn an ADType into a helper
 * through getHelper again and pass the ADVideoType and unit id on to it, after checking the login
 * state and the unit id. mDelegate receives ad events; the default one packs each event into JSON
 * and hands it to the DDSdk init callback. The process-wide InstallId and a per-unit load UUID tag
 * the RUM logs built by createReportlog.
 */
package com.obterex.sdk.advertising;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.util.LogUtil;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.rum.RumLogUtil;
import com.obterex.sdk.rum.bean.CGNormalReportLog;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObterexAdvertising extends BaseModule {

    /**
     * Single shared instance, created on the first getInstance call under a class lock.
     */
    private static ObterexAdvertising INSTANCE;
    /**
     * Helpers keyed by lower-case adapter name. It is null until initialize runs, and each
     * initialize call replaces it with a fresh map, dropping helpers registered earlier. Besides
     * initialize, only setDelegate and onUserLogin read it.
     */
    private Map<String, BaseAdvertisingHelper> adHelpers;
    private boolean isAdvertInit;
    /**
     * Receives ad events and the early failures of loadAd and showAd; the constructor sets it to
     * advertDelegate.
     */
    private Delegate mDelegate;
    public static final String TAG = "ddOneSDK--" + ObterexAdvertising.class.getSimpleName();
    /**
     * Static, so the value applies to every instance. initialize overwrites it only when the
     * config has is_send_life_cycle; otherwise it stays true. reportLifeCycleLog checks it.
     */
    public static boolean IS_SEND_LIFE_CYCLE =true;
    /**
     * Process-wide id used as primaryId in report event params. The first initialize that finds it
     * empty fills it with a new UUID, and later calls keep it.
     */
    public static String  InstallId="";
    /**
     * The unsynchronized first check skips the lock once INSTANCE is set. The second check, inside
     * the lock, stops two threads that both saw null from each creating an instance.
     */
    public static ObterexAdvertising getInstance(){
        if (INSTANCE == null) {
            synchronized (ObterexAdvertising.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ObterexAdvertising();
                }
            }
        }
        return INSTANCE;
    }
    private HashMap<String, String> loadUuid = new HashMap<>(); //存放 load 唯一标识码 key 是 ad unit id，value 是 uuid

    /**
     * Instance field initializers run before this body, so advertDelegate already exists here.
     * adHelpers is still null, so setDelegate only stores the delegate in mDelegate.
     */
    public ObterexAdvertising(){

        setDelegate(advertDelegate);
    }
    

    /**
     * InstallId and the lifecycle flag are set before any helper is built. A missing adapters
     * array, a missing adapter object or a failing helper throws into the catch below. That ends
     * the loop but keeps the helpers already put in adHelpers, and the failure is only logged.
     */
    @Override
    public void initialize(JSONObject jsonConfig) throws Exception {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising start initialize:Version1");
        if (TextUtils.isEmpty(ObterexAdvertising.InstallId)) {
            ObterexAdvertising.InstallId = DeviceUtils.createUuid();
        }

        if(jsonConfig.has("is_send_life_cycle")){
            ObterexAdvertising.IS_SEND_LIFE_CYCLE =jsonConfig.getBoolean("is_send_life_cycle");
        }

        if (jsonConfig != null) {
            try {
                adHelpers = new HashMap<>();
                JSONArray adapters = jsonConfig.getJSONArray("adapters");
                for (int i = 0; i < adapters.length(); i++) {
                    // Names are lower-cased here, so both the config key of the adapter's object
                    // and the adHelpers key are lower case. For example, "TopOn" in adapters reads
                    // the "topon" object.
                    String adapter = adapters.getString(i).toLowerCase();
                    JSONObject adapterData = jsonConfig.getJSONObject(adapter);
                    BaseAdvertisingHelper helper = getHelper(adapter);
                    // A null from getHelper skips the adapter silently. initAdvertising runs
                    // before put, so a helper whose init throws is not stored.
                    if (helper != null) {
                        helper.initAdvertising(adapterData);
                        adHelpers.put(  adapter,helper);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Advertising Module initialize failed");
            }
        }
    }

    //获取对应的helper类
    private BaseAdvertisingHelper getHelper(String advertiser) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String lowerAdvertiser = advertiser.toLowerCase();
        // For example, "topon" gives com.obterex.sdk.advertising.topon.ToponHelper. An empty name
        // throws at charAt(0).
        String path = String.format("com.obterex.sdk.advertising.%s.%c%sHelper",lowerAdvertiser,Character.toUpperCase(lowerAdvertiser.charAt(0)),lowerAdvertiser.substring(1));
        // Calls the static getInstance of the resolved class. ClassNotFoundException and the other
        // checked reflection errors go to the caller.
        return (BaseAdvertisingHelper) ReflectionUtils.invokeStaticMethod(path, "getInstance", null);
    }

    /**
     * Stores the delegate and forwards it to each helper already in adHelpers. Helpers registered
     * by a later initialize do not get it from here.
     */
    public void setDelegate(Delegate delegate) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising setDelegate!");
        mDelegate = delegate;
        if(adHelpers!=null){
            for (Object key: adHelpers.keySet()) {
                BaseAdvertisingHelper adHelper = adHelpers.get(key);
                adHelper.setDelegate(mDelegate);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {}

    /**
     * Passes the login id to each registered helper; before initialize this only logs.
     */
    @Override
    public void onUserLogin(String fpid) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising onUserLogin:"+fpid);

        if(adHelpers!=null){
            for (Object key: adHelpers.keySet()) {
                BaseAdvertisingHelper adHelper = adHelpers.get(key);
                adHelper.onUserLogin(fpid);
            }
        }
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * Resolves the helper from adType.typePath by reflection rather than from adHelpers. Any
     * checked reflection failure is printed and the answer is false.
     */
    public boolean hasAdLoaded(ADType adType, ADVideoType adVideoType,String adUnitId) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising start hasAdLoaded");
        BaseAdvertisingHelper helper = null;
        try {
            helper = getHelper(adType.typePath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if(helper!=null){
            return helper.hasLoaded(adVideoType,adUnitId);
        }
        return  false;
    }

    /**
     * Two early exits report through mDelegate.onAdFailedToShow: first, a user with an empty uid
     * gets 3371; then an empty unit id gets 3390. Both checks need a non-null mDelegate; with none
     * set, the call falls through to the helper.
     */
    public void showAd(ADType adType, ADVideoType adVideoType, String adUnitId) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising showAd, ADType:"+adType.name() +" ADVideoType:"+adVideoType.name()+" adUnitId:"+adUnitId+" fpid:"+ContextUtils.getCurrentUser().getUid());
        if(TextUtils.isEmpty(ContextUtils.getCurrentUser().getUid())&&mDelegate!=null){
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(3371, ObterexError.AdFailNotLogin);
            mDelegate.onAdFailedToShow(adVideoType.name(),adUnitId,error);
           return;
        }
        if(TextUtils.isEmpty(adUnitId)&&mDelegate!=null){
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(3390, ObterexError.AdIdNullError);
            mDelegate.onAdFailedToShow(adVideoType.name(),adUnitId,error);
            return;
        }
        BaseAdvertisingHelper helper = null;
        try {
            helper = getHelper(adType.typePath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // If the helper cannot be resolved, the call does nothing beyond the printed stack trace.
        if(helper!=null){
             helper.showAd(adVideoType,adUnitId);
        }
    }

    /**
     * There is no login check here. With a non-null mDelegate, an empty unit id takes the same
     * 3390 onAdFailedToShow path as showAd, and the load UUID below is stored only after that
     * check.
     */
    public void loadAd(ADType adType, ADVideoType adVideoType,String adUnitId) {
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, TAG, "ObterexAdvertising loadAd, ADType:"+adType.name() +" ADVideoType:"+adVideoType.name()+" adUnitId:"+adUnitId+" fpid:"+ContextUtils.getCurrentUser().getUid());
        if(TextUtils.isEmpty(adUnitId)&&mDelegate!=null){
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(3390, ObterexError.AdIdNullError);
            mDelegate.onAdFailedToShow(adVideoType.name(),adUnitId,error);
            return;
        }
        // Each load gets its own id, which every RUM log of this unit carries as secondaryId.
        loadUuid.put(adUnitId, java.util.UUID.randomUUID().toString());

        BaseAdvertisingHelper helper = null;
        try {
            helper = getHelper(adType.typePath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        if(helper!=null){
            helper.load(adVideoType,adUnitId);
        }
    }

    /**
     * Receives ad lifecycle events. In this class functionName is always an ADVideoType name, and
     * the failure callbacks also carry an ObterexError.
     */
    public interface Delegate {
        void onAdInitSuccessful();
        void onAdLoaded(String functionName,String adUnitId);
        void onAdFailedToLoad(String functionName,String adUnitId, ObterexError error);
        void onAdOpened(String functionName,String adUnitId);
        void onAdFinished(String functionName,String adUnitId);
        void onAdFailedToShow(String functionName,String adUnitId, ObterexError error);
        void onAdClosed(String functionName,String adUnitId);
        void onAdClicked(String functionName,String adUnitId);
        void onRewarded(String adUnitId, double amount, String name);
    }

    /**
     * Each callback builds a JSON object whose "type" is the callback name, adds "adDuty" and
     * "adUnitId" where given, and passes it to commonCallBack. A JSONException while filling it is
     * printed, and the partly filled object is still sent.
     */
    private Delegate advertDelegate = new Delegate() {
        @Override
        public void onAdInitSuccessful() {
            JSONObject data = new JSONObject();
             try {
                 data.put("type", "onAdInitSuccessful");
             } catch (JSONException e) {
                 e.printStackTrace();
             }
             commonCallBack(data);

        }

        @Override
        public void onAdLoaded( String functionName,String adUnitId) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdLoaded");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);

        }

        @Override
        public void onAdFailedToLoad(String functionName,String adUnitId, ObterexError error) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdFailedToLoad");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
                // The error is nested as a JSON string under "msg", not as a JSON object.
                data.put("msg", error.toJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);

        }

        @Override
        public void onAdOpened(String functionName,String adUnitId) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdOpened");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);

        }

        @Override
        public void onAdFinished(String functionName,String adUnitId) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdFinished");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);

        }

        @Override
        public void onAdFailedToShow(String functionName,String adUnitId, ObterexError error) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdFailedToShow");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
                data.put("msg", error.toJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);
        }

        @Override
        public void onAdClosed(String functionName,String adUnitId) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdClosed");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);
        }

        @Override
        public void onAdClicked(String functionName,String adUnitId) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onAdClicked");
                data.put("adDuty", functionName);
                data.put("adUnitId", adUnitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            commonCallBack(data);

        }

        @Override
        public void onRewarded(String adUnitId, double amount, String name) {
            JSONObject data = new JSONObject();
            try {
                data.put("type", "onRewarded");
                data.put("adUnitId", adUnitId);
                data.put("amount" , amount);
                data.put("name" , name);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            commonCallBack(data);
        }


    };
    /**
     * Forwards the event as a JSON string to the DDSdk init callback; any exception there is
     * printed and dropped.
     */
    private void commonCallBack(JSONObject data){

        Log.e(TAG, "commonCallBack" + data.toString());
        try {
            DDSdk.getInstance().ddOpenGetInitCallBack().commonCallBack(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdvertFunction getFunction(String type){

        // For example, "reward" gives com.obterex.sdk.advertising.function.TopOnRewardAd. A null
        // type lands in the NullPointerException catch, but an empty type throws out of this
        // method.
        String path = String.format("com.obterex.sdk.advertising.function.TopOn%c%s%s",Character.toUpperCase(type.charAt(0)),type.substring(1),"Ad");

        Class functionClass = null;
        try {
            functionClass = Class.forName(path);
            Method getInstance = functionClass.getMethod("getInstance");
            return (AdvertFunction) getInstance.invoke(null);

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
        }
        return null;
    }

    public void callbackCommonResult(String type,String error) {

        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            if(error!=null){
                data.put("error", error); }
        } catch (JSONException  | NullPointerException e) {
            e.printStackTrace();
        }
    }
    public void callbackResult(String type,String scene,String info,String error) {

        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("scene", scene);
            if(info!=null){
                data.put("info", info); }
            if(error!=null){
                data.put("error", error); }
        } catch (JSONException  | NullPointerException   e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a RUM report builder for the advertising module at level m. Callers add the method
     * name, eTag and logs before build, as reportLifeCycleLog does.
     */
    public CGNormalReportLog.Builder createReportlog(String logTag,String adUnitId){
        return new CGNormalReportLog.Builder(logTag, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(LogUtil.NetLogType.rum)
                .logLevel(LogUtil.LogType.m)
                .eventParams(getReportId(adUnitId))
                .currentState("advertising-for-server");
    }

    /**
     * Builds the eventParams JSON text by string formatting. For example, before any loadAd of
     * unit "u1" it gives primaryId as InstallId and an empty secondaryId; after a load it gives
     * that load's UUID.
     */
    private String getReportId(String adUnitId){
        String secondaryId="";
        if(loadUuid!=null&&loadUuid.get(adUnitId)!=null){
            secondaryId=loadUuid.get(adUnitId);
        }
        return String.format("{ \"primaryId\": \"%s\",\"secondaryId\": \"%s\" }", ObterexAdvertising.InstallId,  secondaryId);
    }
    /**
     * Sends one RUM log only while IS_SEND_LIFE_CYCLE is true; when the flag is false, no builder
     * is created.
     */
    public void reportLifeCycleLog(String logTag,String adUnitId,String methodName,String eTag,String log){
        if(ObterexAdvertising.IS_SEND_LIFE_CYCLE){
        CGNormalReportLog.Builder builder = createReportlog(logTag,adUnitId);
        RumLogUtil.terminal(builder
                .methodName(methodName)
                .eTag(eTag)
                .logs(log)
                .build());
        }
    }

    /**
     * Reports ad revenue to BI under the event name "ad_revenue". ad_source is fixed to "topon"
     * whatever network served the ad, and network_name holds the network firm id.
     */
    public void sendDataToBi(ATAdInfo adInfo){
        double revenue = adInfo.getPublisherRevenue();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format ("Paid event of value %s in currency %s of precision %s%n from ad network %s.", revenue, adInfo.getCurrency(), adInfo.getEcpmPrecision(), adInfo.getNetworkFirmId()));

        HashMap<String,Object> params = new HashMap<>();
        params.put("AdUnit_format", adInfo.getTopOnAdFormat());
        params.put("publisher_revenue", revenue );
        params.put("id", adInfo.getShowId());
        params.put("currency",adInfo.getCurrency());
        params.put("network_name",adInfo.getNetworkFirmId());
        params.put("ad_source","topon");
        // The map goes out in HashMap.toString form, {key=value, ...}, with no fixed key order,
        // not as JSON.
        BiTraceManager.getInstance().traceCustome("ad_revenue", params.toString());
    }
}
