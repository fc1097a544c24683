/*
 * Alipay adapter, held as one lazily created instance, that obtains a signed order string and runs
 * the Alipay PayTask. initialize stores the sign endpoint and app id once. buy records the
 * product, cargo and amount in fields, then either asks the payment server for an order through a
 * Volley request or pays with the order info it was given. The server reply reports the order id
 * to the delegate and to the marketing hook, then hands the signed data to aliaPay. aliaPay pays
 * on a worker thread and posts the result to mHandler, which makes the final success or error
 * callback.
 */
package com.obterex.sdk.payment.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.wellaza.sdk.core.util.LogUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexAlipayHelper extends BasePaymentHelper {

    /**
     * Message what-code that ties the worker thread's result to its case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static String LOG_TAG = ObterexAlipayHelper.class.getSimpleName();
    private static String REQUEST_OK = "ok";
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;

    /**
     * Set by ObterexPayment.setDelegate; every callback path below reads it.
     */
    private ObterexPayment.Delegate mDelegate;
    /**
     * productId, throughcago and amount are written by buy and read later by the network callback
     * and mHandler, so they always hold the values of the latest buy call.
     */
    private String productId = null;
    private String throughcago = null;
    private String amount = "";
    public String paymentServerUrl = null;
    public String paymentAppId = null;

    /**
     * Set only when the server returns a non-empty order_id; passed to setPaymentByReyun on
     * success.
     */
    private String OrderId = "";

    private ObterexAlipayHelper() {
    }

    public static ObterexAlipayHelper getInstance() {
        return ObterexAlipayHelper.SINGLE.INSTANCE;
    }

    public void setDelegate(ObterexPayment.Delegate delegate) {
        this.mDelegate = delegate;
    }

    public ObterexPayment.Delegate getmDelegate() {
        return mDelegate;
    }

    /**
     * Holder class: INSTANCE is created the first time getInstance touches SINGLE.
     */
    private static class SINGLE {
        private static ObterexAlipayHelper INSTANCE = new ObterexAlipayHelper();
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Runs only once, so later calls keep the first URL and app id. A missing key throws
        // JSONException before helperInitialized is set. A server URL X becomes
        // X/alipay_sign_data/.
        if (!isHelperInitialized()) {
            paymentServerUrl = config.getString("payment_server_url") + "/alipay_sign_data/";
            paymentAppId = config.getString("payment_app_id");
            helperInitialized = true;
        }
    }

    @Override
    public boolean canMakePurchases() {
        // True only after initialize succeeded; nothing else is checked.
        return helperInitialized;
    }

    public void buy(String product_id,String throughCargo, String amount,String order_info) {
        this.productId = product_id;
        this.throughcago = throughCargo;
        this.amount = amount;
        // Empty or null order info means the server must sign a new order; otherwise the caller's
        // string is paid as is.
        if (TextUtils.isEmpty(order_info)) {
            getOrderId(product_id, throughCargo, amount);
        }else {
            aliaPay(order_info);
        }
    }

    private void getOrderId(String product_id, final String throughCargo, final String amount) {

        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, String.format("productId:%s,throughCargo:%s,amount:%s", product_id, throughCargo, amount));

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appid", paymentAppId);
        // uid comes from the session's getFpid; the product fields come from the caller.
        parameters.put("uid", ObterexSession.getInstance().getFpid());
        parameters.put("product_id", product_id);
        parameters.put("through_cargo", throughCargo);
        parameters.put("amount", amount);
        String idCard = ObterexSession.getInstance().getIdCard();
        if (!TextUtils.isEmpty(idCard)) {
            parameters.put("id_card", ObterexSession.getInstance().getIdCard());
        }
        // The stored status defaults to 0 when nothing was saved. The server id defaults to "-1",
        // so appservid is left out only when an empty string was stored.
        parameters.put("verify_status", String.valueOf(LocalStorageUtils.retrieveInteger("verify_idcard_status", 0)));
        String gameServerId = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID","-1");
        if (!TextUtils.isEmpty(gameServerId)) {
            parameters.put("appservid",gameServerId);
        }

        // The ID card number is kept out of the logged parameters
        HashMap<String, String> loggedParameters = new HashMap<String, String>(parameters);
        loggedParameters.remove("id_card");
        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, String.format("Buy sendRequest parameters = %s, url= %s", loggedParameters.toString(), paymentServerUrl));

        // Preset to 3003, so any path that does not overwrite it reports 3003. Such paths include
        // a JSON parse failure, a network error and an unknown server code.
        final ObterexError obterexError = ObterexError.getInstance();
        obterexError.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);
        ObterexJsonRequest request = new ObterexJsonRequest(paymentServerUrl, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    String data = response.getString("data");
                    LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "payment getOrderId response:" + response.toString(4));
                    // Success needs status "ok" and non-empty data. The order id must also be
                    // present and a delegate set; otherwise the 3028 branch reports an error and
                    // returns without paying.
                    if (REQUEST_OK.equals(status) && ! TextUtils.isEmpty(data)) {
                        String orderId = response.getString("order_id");
                        if (mDelegate != null && !TextUtils.isEmpty(orderId)) {
                            OrderId = orderId;
                            ObterexPayment.getInstance().setOrderByReyun(OrderId, "CNY", amount);
                            mDelegate.onPurchaseOrderId(orderId);
                        }else {
                            obterexError.setErrorInfo(3028, ObterexError.PaymentOrderNoExistError);
                            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "error:alipay orderid is empty");
                            if (mDelegate != null) {
                                mDelegate.onPurchaseError(obterexError);
                            }
                            return;
                        }
                        LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "Request sent, try to consume purchase:" + data);

                        // data is used as the signed order string for PayTask.
                        aliaPay(data);

                    } else {
                        LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "Failed to send request");
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("error_original", "server");
                            extra.put("errorMessage", "request server get wrong response");
                            extra.put("type", "yingyongbao");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ObterexSdk.logPayment("","","",null,extra);
                        // On failure, data holds JSON with a "code" field. Codes "1400" to "1405"
                        // map in order to 3021 to 3026, and any other code keeps 3003.
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject contend = new JSONObject(data);

                            String codeInfo = contend.getString("code");
                            switch (codeInfo) {
                                case "1400":
                                    obterexError.setErrorInfo(3021, ObterexError.PaymentIdCardVerificationFail);
                                    break;
                                case "1401":
                                    obterexError.setErrorInfo(3022, ObterexError.PaymentChildLimit);
                                    break;
                                case "1402":
                                    obterexError.setErrorInfo(3023, ObterexError.PaymentJuniorLimit);
                                    break;
                                case "1403":
                                    obterexError.setErrorInfo(3024, ObterexError.PaymentJuniorTotalLimit);
                                    break;
                                case "1404":
                                    obterexError.setErrorInfo(3025, ObterexError.PaymentYoungLimit);
                                    break;
                                case "1405":
                                    obterexError.setErrorInfo(3026, ObterexError.PaymentYoungTotalLimit);
                                    break;
                            }
                        }
                        if (mDelegate != null) {
                            LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "payment onPurchaseError:" + obterexError.toJsonString());
                            mDelegate.onPurchaseError(obterexError);
                        }
                    }
                } catch (JSONException e) {
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("error_original", "server");
                        extra.put("errorMessage", "request server response json resolve fail");
                        extra.put("type", "wechat");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    ObterexSdk.logPayment("","","",null,extra);
                    LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, LOG_TAG, "payment JSONException:" + obterexError.toJsonString());
                    mDelegate.onPurchaseError(obterexError);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                LogUtil.terminal(LogUtil.LogType.e, LogUtil.NetLogType.rum, LOG_TAG, "payment onErrorResponse:" + error.toString());
                obterexError.setExtra(error.getLocalizedMessage());
                mDelegate.onPurchaseError(obterexError);
            }
        });
        // 10000 ms timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so the
        // retry waits up to 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        NetworkUtils.add(request);
    }

    /**
     * payV2 blocks until the payment ends, so it runs on its own thread, and its result map goes
     * back through mHandler as a Message.
     */
    private void aliaPay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ContextUtils.getCurrentActivity());

                // The returned map carries the resultStatus that mHandler checks.
                Map<String,String> result = alipay.payV2(orderInfo,true);

                LogUtil.terminal(LogUtil.LogType.d, LogUtil.NetLogType.rum, "msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // Run the payment off the main thread
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that created this
     * helper, so handleMessage runs there rather than on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = result.getResult();
                    String resultStatus = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success calls the delegate before the payment event, which itself fires
                        // only when the config enabled it; every other status reports 2409.
                        mDelegate.onPurchaseSuccess(productId, throughcago);
                        ObterexPayment.getInstance().setPaymentByReyun(OrderId, "alipay", "CNY", amount);
                    } else {
                        ObterexError obterexError = ObterexError.getInstance();
                        obterexError.setErrorInfo(2409, ObterexError.AlipayPayFailed);
                        mDelegate.onPurchaseError(obterexError);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
}
