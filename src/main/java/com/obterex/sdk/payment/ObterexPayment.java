/*
 * Central payment module, held as one shared instance, that reads a JSON config, loads a helper
 * for each configured adapter by reflection, and routes purchases to the WeChat, Alipay or QQ
 * helper. initialize fills the helper map and sets the review, channel and logo settings.
 * setDelegate then passes the purchase delegate to each loaded helper, so it has to run after
 * initialize. buy checks ID-card verification on the session before dispatching by PayType and
 * reports every refusal through the delegate. Lifecycle and login callbacks go to every loaded
 * helper, and order and payment events are forwarded by reflection to ObterexReyunHelper.
 */
package com.obterex.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.payment.alipay.ObterexAlipayHelper;
import com.obterex.sdk.payment.qq.ObterexQqHelper;
import com.obterex.sdk.payment.view.PaymentShowWindow;
import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule {
    private static final String LOG_TAG = ObterexPayment.class.getSimpleName();

    /**
     * Config key read in initialize; its value gates setPaymentByReyun but not setOrderByReyun.
     */
    private static final String KEY_IS_SEND_REYUN_PAYMENT_EVENT = "is_send_reyun_payment_event";

    /**
     * Static and public, so other classes read it directly; initialize overwrites it from
     * "show_logo", and it stays true when that key is absent.
     */
    public static boolean showLogo = true;

    /**
     * Pay Type
     */
    public enum PayType {
        /**
         * buy sends zfb to the Alipay helper, while the adapter name used in the config and in the
         * helper map is "alipay".
         */
        wechat, zfb, qq
    }

    /**
     * Callbacks the helpers invoke; in the Alipay flow the order id arrives first, followed by
     * success or error.
     */
    public interface Delegate {
        void onInitializeSuccess(JSONArray support_cards);
        void onInitializeError(ObterexError error);
        void onPurchaseOrderId(String order_id);
        void onPurchaseSuccess(String product_id, String through_cargo);
        void onPurchaseError(ObterexError error);
    }

    /**
     * Starts false, so payment events stay off until the config turns them on.
     */
    private static boolean isSendReyunPaymentEvent = false;;

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final ObterexPayment instance = new ObterexPayment();

    public static ObterexPayment getInstance() {
        return instance;
    }

    private Delegate delegate;

    /**
     * Only helpers already in paymentHelpers receive the delegate, so a call made before
     * initialize reaches no helper. Map keys are lowercased adapter names, so only "wechat",
     * "alipay" and "qq" match here.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        for (String key : paymentHelpers.keySet()) {
            if (key.equals("wechat")) {
                com.obterex.sdk.payment.wechat.ObterexWechatHelper.getInstance().setDelegate(delegate);
            } else if (key.equals("alipay")) {
                ObterexAlipayHelper.getInstance().setDelegate(delegate);
            } else if (key.equals("qq")) {
                ObterexQqHelper.getInstance().setDelegate(delegate);
            }
        }
    }

    public Delegate getDelegate() {
        return this.delegate;
    }

    /**
     * Keyed by lowercased adapter name; only initialize fills it, and every lifecycle forwarder
     * iterates it.
     */
    private Map<String, BasePaymentHelper> paymentHelpers = new HashMap<>();

    public Map<String, BasePaymentHelper> getPaymentHelpers() {
        return paymentHelpers;
    }

    /**
     * Stays null when "recommend_adapters" is missing or empty, so callers must handle null.
     */
    private List<String> recommendAdapters;

    public List<String> getRecommendAdapters() {
        return recommendAdapters;
    }

    private ObterexPayment() {
    }

    /**
     * Every exception is caught and printed. A failure at any step therefore leaves
     * moduleInitialized false and moduleConfig unset, while helpers added before the failure stay
     * in the map. A missing "adapters" array is one such failure.
     */
    public void initialize(JSONObject config) throws Exception {
        try {
            if (config.has("show_logo")) {
                showLogo = config.getBoolean("show_logo");
            }

            if (config.has("review_release")) {
                JSONObject release_array = config.getJSONObject("review_release");
                if (release_array.has("review_mode")) {
                    isReviewMode = release_array.getBoolean("review_mode");
                }
                if (release_array.has("review_url")) {
                    reviewUrl = release_array.getString("review_url");
                }
            }

            if (config.has("payment_channel")) {
                paymentChannel = config.getString("payment_channel");
            }

            if (config.has(KEY_IS_SEND_REYUN_PAYMENT_EVENT)) {
                isSendReyunPaymentEvent = config.getBoolean(KEY_IS_SEND_REYUN_PAYMENT_EVENT);
            }

            JSONArray helpers = config.getJSONArray("adapters");
            for (int i = 0; i < helpers.length(); i++) {
                // Names are lowercased before lookup, so an adapter listed as "Alipay" needs its
                // settings under the config key "alipay".
                String helperName = helpers.getString(i).toLowerCase();
                if (config.has(helperName)) {

                    JSONObject helperConfig = config.getJSONObject(helperName);
                    // getHelper and initialize both run before put. A helper whose class cannot be
                    // found, or whose initialize throws, never enters the map, and the exception
                    // ends the rest of the loop.
                    BasePaymentHelper helperInstance = getHelper(helperName);
                    helperInstance.initialize(helperConfig);
                    paymentHelpers.put(helperName, helperInstance);
                } else {
                    Log.e(LOG_TAG,"Payment adapter config error, please check !!!");
                }
            }
            Log.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());

            if (config.has("recommend_adapters")) {
                JSONArray recommend_adapters = config.getJSONArray("recommend_adapters");
                if (recommend_adapters.length() > 0) {
                    recommendAdapters = new ArrayList<String>();
                    for (int i = 0; i < recommend_adapters.length(); i++) {
                        recommendAdapters.add(recommend_adapters.getString(i));
                    }
                }
            }
            // Reached only when every step above succeeded.
            moduleConfig = config;
            moduleInitialized = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    /**
     * Builds the class name from the adapter name and calls its static getInstance. For "alipay"
     * the name is com.obterex.sdk.payment.alipay.ObterexAlipayHelper, and for "wechat" it is
     * com.obterex.sdk.payment.wechat.ObterexWechatHelper. An empty name throws from charAt(0).
     */
    private BasePaymentHelper getHelper(String helperName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String s = helperName.toLowerCase();
        String className = String.format("com.obterex.sdk.payment.%s.Obterex%c%sHelper", s, Character.toUpperCase(s.charAt(0)), s.substring(1));
        return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    /**
     * Looks up ObterexReyunHelper by name; any failure, including a missing class or a non-numeric
     * amount, is caught and printed.
     */
    public void setOrderByReyun(String transactionId, String currencyType, String currencyAmount) {
        String currencyAmounts = currencyAmount;
        // An empty or null amount is sent as 0 so parseFloat has a number to read; "12.5" becomes
        // 12.5f.
        if (TextUtils.isEmpty(currencyAmount)) {
            currencyAmounts = "0";
        }
        try {
            Object reyunHelper = ReflectionUtils.invokeStaticMethod("com.obterex.sdk.marketing.reyun.ObterexReyunHelper","getInstance",null);
            // The Class array names setOrder's parameter types, and the parsed float is boxed to
            // match Float.
            ReflectionUtils.invokeInstanceMethod(
                    reyunHelper,
                    "setOrder",
                    new Class[] {String.class, String.class, Float.class},
                    transactionId,currencyType, Float.parseFloat(currencyAmounts));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPaymentByReyun(String transactionId, String paymentType, String currencyType, String currencyAmount) {
        // Returns at once unless the config enabled payment events.
        if (!isSendReyunPaymentEvent) return;
        String currencyAmounts = currencyAmount;
        if (TextUtils.isEmpty(currencyAmount)) {
            currencyAmounts = "0";
        }
        try {
            Object reyunHelper = ReflectionUtils.invokeStaticMethod("com.obterex.sdk.marketing.reyun.ObterexReyunHelper","getInstance",null);
            ReflectionUtils.invokeInstanceMethod(
                    reyunHelper,
                    "setPayment",
                    new Class[] {String.class, String.class, String.class,Float.class},
                    transactionId, paymentType, currencyType, Float.parseFloat(currencyAmounts));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Buy Product
     */
    public void buy(String product_id, String throughCargo, String amount, String order_info, PayType type){
        ObterexError obterexError = ObterexError.getInstance();
        // An unverified ID card stops every pay type with error 3020 before any helper is touched.
        if (!ObterexAccount.getInstance().getSession().isIdCardVerify()) {
            obterexError.setErrorInfo(3020, ObterexError.PaymentGuessLimit);
            delegate.onPurchaseError(obterexError);
            return;
        }

        switch (type) {
            case wechat:
                // Review mode skips the canMakePurchases check and calls the WeChat helper
                // regardless.
                if (ObterexWechatHelper.getInstance().canMakePurchases() || isReviewMode == true) {
                    ObterexWechatHelper.getInstance().buy(product_id, throughCargo, amount, order_info);
                } else {
                    // The error depends on the helper's api state: no api gives 2010, an api
                    // without the app installed gives -2 with a fixed message, and anything else
                    // gives 2009.
                    IWXAPI api = ObterexWechatHelper.getInstance().api;
                    if (api == null) {
                        obterexError.setErrorInfo(2010, ObterexError.WechatPayInitFailed);
                    } else if (!api.isWXAppInstalled()) {
                        obterexError.setErrorInfo(-2, "微信客户端未安装,请安装后支付");
                    } else {
                        obterexError.setErrorInfo(2009, ObterexError.WechatPayFailed);
                    }
                    delegate.onPurchaseError(obterexError);
                }
                break;
            case zfb:
                // Alipay canMakePurchases only reports whether its initialize ran, so an adapter
                // absent from the config ends here with 2409.
                if (ObterexAlipayHelper.getInstance().canMakePurchases()) {
                    ObterexAlipayHelper.getInstance().buy(product_id, throughCargo, amount, order_info);
                } else {
                    obterexError.setErrorInfo(2409, ObterexError.AlipayPayFailed);
                    delegate.onPurchaseError(obterexError);
                }
                break;
            case qq:
                // QQ follows the same pattern and fails with 2605.
                if (ObterexQqHelper.getInstance().canMakePurchases()) {
                    ObterexQqHelper.getInstance().buy(product_id, throughCargo, amount, order_info);
                } else {
                    obterexError.setErrorInfo(2605, ObterexError.QQPayFailed);
                    delegate.onPurchaseError(obterexError);
                }
                break;
        }
    }

    /**
     * In review mode the purchase goes straight to WeChat and order_Info is dropped, so the helper
     * receives null order info. Otherwise a PaymentShowWindow carrying the order data and delegate
     * is shown centered over the current activity's content view.
     */
    public void showBuy(String product_id, String throughCargo, String amount,String order_Info) {
        if (isReviewMode) {
            buy(product_id, throughCargo, amount, null, PayType.wechat);
        } else {
            PaymentShowWindow paymentShowWindow = new PaymentShowWindow(product_id, throughCargo,amount, order_Info, delegate);
            Activity activity = ContextUtils.getCurrentActivity();
            View parentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            paymentShowWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        // HashMap order is unspecified, so helpers receive this and every forwarded callback below
        // in no fixed order.
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onUserLogin(uid);
        }
    }

    @Override
    public void onUserLogout() {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onUserLogout();
        }
    }

    @Override
    public void onPause() {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (String key : paymentHelpers.keySet()) {
            BasePaymentHelper paymentHelper = paymentHelpers.get(key);
            paymentHelper.onNewIntent(intent);
        }
    }

    /**
     * These stay false and null until initialize reads "review_release" and "payment_channel".
     */
    private boolean isReviewMode;
    private String reviewUrl;
    private String paymentChannel;


    public boolean isReviewMode() {
        return isReviewMode;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public String getPaymentChannel() {return paymentChannel; }
}
