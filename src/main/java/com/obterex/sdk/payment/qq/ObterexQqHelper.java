/*
 * Drives QQ wallet purchases for the SDK through one lazily created helper instance. initialize
 * reads the app, merchant and payment-server settings from a config object, gets the open-pay API
 * for the current activity, and marks the helper ready only when the installed QQ supports the pay
 * API. buy either asks the payment server for a channel order through getOrderId or takes prepared
 * pay parameters directly; both paths end in buyToQQ, which fills a PayApi and hands it to QQ. QQ
 * answers through onOpenResponse, which turns the return code into a success or error callback on
 * the delegate. The order id, product id and through cargo are kept in fields between these calls,
 * so only the latest purchase is tracked.
 */
package com.obterex.sdk.payment.qq;

import android.content.Intent;
import android.text.TextUtils;

import com.wellaza.sdk.core.util.LogUtil;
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
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexQqHelper extends BasePaymentHelper implements IOpenApiListener{

    private static String LOG_TAG = ObterexQqHelper.class.getSimpleName();
    private static String REQUEST_OK = "ok";
    private static int PAY_SUCCESS = 0;
    private static int PAY_ERROR = -1;
    private static int PAY_CANCEL = -2;


    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches SINGLE, which
     * gives lazy, thread-safe construction without locking.
     */
    private static class SINGLE {
        private static ObterexQqHelper INSTANCE = new ObterexQqHelper();
    }

    /**
     * Receives every purchase outcome and must be set through setDelegate before buy, which throws
     * IllegalArgumentException while it is null.
     */
    private ObterexPayment.Delegate delegate;
    public String APP_ID = null;
    public String mch_id = null;
    private String paymentAppId = null;
    private String productId = null;
    /**
     * Through cargo from the latest buy, echoed back unchanged in onPurchaseSuccess.
     */
    private String throughcago = null;

    /**
     * Full order endpoint, built in initialize by appending /payment/generate_channel_order/ to
     * the configured server URL.
     */
    public String paymentServerUrl = null;
    /**
     * 接收支付结果消息
     */
    IOpenApi openApi;
    /**
     * Order id from the last server reply, sent to QQ as the serial number and reported with the
     * paid fee on success; getOrderId is skipped when buy receives payParam, so this field is not
     * refreshed on that path.
     */
    private String OrderId = "";
    /**
     * When true, the next onResume reports the purchase as cancelled and clears the flag.
     */
    public boolean isPaying = false;

    private ObterexQqHelper() {
    }

    public static ObterexQqHelper getInstance() {
        return SINGLE.INSTANCE;
    }


    @Override
    public void initialize(JSONObject config) throws Exception {
        // Runs only while the helper is not yet initialized, so once setup succeeds, later calls
        // change nothing.
        if (!isHelperInitialized()) {
            // getString throws JSONException when any of the four keys is missing, and that
            // exception leaves the method through its throws clause.
            APP_ID = config.getString("app_id");
            mch_id = config.getString("mch_id");
            paymentAppId = config.getString("payment_app_id");
            paymentServerUrl = config.getString("payment_server_url") + "/payment/generate_channel_order/";
            LogUtil.d(LOG_TAG, "payment config init = " + config.toString());
            LogUtil.d(LOG_TAG, "paymentServerUrl = " + paymentServerUrl);
            if (TextUtils.isEmpty(APP_ID)) {
                new Throwable("qq appid  not set");
            } else {
                openApi =
                        OpenApiFactory.getInstance(ContextUtils.getCurrentActivity(), APP_ID);
                if (openApi == null) {
                    this.helperInitialized = false;
                    LogUtil.d(LOG_TAG, "qq 支付初始化失败");
                } else {
                    // Passes the launching activity's intent to the API so that a pay result
                    // carried by that intent reaches onOpenResponse.
                    openApi.handleIntent(ContextUtils.getCurrentActivity().getIntent(), this);
                    // The helper becomes ready only when the installed QQ supports the pay API;
                    // otherwise canMakePurchases keeps returning false.
                    boolean isPaySupported = openApi.isMobileQQSupportApi("pay");
                    if (!isPaySupported) {
                        new Throwable("wechat version not support wechat pay");
                    } else {
                        this.helperInitialized = true;
                        LogUtil.d(LOG_TAG, "paymentServerUrl");
                    }
                }
            }
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        ObterexError error = ObterexError.getInstance();
        // A null response is reported as code 2607 with the QQ pay request message.
        if (null == baseResponse) {
            error.setErrorInfo(2607, ObterexError.QQPayRequest);
            delegate.onPurchaseError(error);
            return;
        }
        if (baseResponse instanceof PayResponse) {
            PayResponse response = (PayResponse) baseResponse;
            // retCode 0 is success. -1, -2, -5 and -100 map to cancel, not logged in, account
            // unusable and network errors. Any other value becomes 2604.
            switch (response.retCode) {
                case 0:
                    // Success hands back the productId and throughcago saved by the last buy, then
                    // records OrderId with QQ's totalFee in CNY.
                    delegate.onPurchaseSuccess(productId, throughcago);
                    ObterexPayment.getInstance().setPaymentByReyun(OrderId, "qqpay", "CNY", response.totalFee);
                    break;
                case -1:
                    error.setErrorInfo(PAY_ERROR, ObterexError.PayCannel);
                    delegate.onPurchaseError(error);
                    break;
                case -2:
                    error.setErrorInfo(-2, ObterexError.QQPayRequestUnLogin);
                    delegate.onPurchaseError(error);
                    break;
                case -5:
                    error.setErrorInfo(-5, ObterexError.QQPayAccountUnuse);
                    delegate.onPurchaseError(error);
                    break;
                case -100:
                    error.setErrorInfo(-100, ObterexError.NetWorkUnuseed);
                    delegate.onPurchaseError(error);
                    break;
                default:
                    error.setErrorInfo(2604, ObterexError.QQException);
                    delegate.onPurchaseError(error);
                    break;
            }
            // Each non-zero code is also logged as a payment event tagged QQ, using the error
            // message chosen in the switch.
            if(response.retCode!=0){
                JSONObject extraParams = new JSONObject();
                try {
                    extraParams.put("error_original","QQ");
                    extraParams.put("errorMessage",error.getErrorMsg());
                    extraParams.put("type","QQ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ObterexSdk.logPayment("", "","", null,extraParams);
            }
        }
    }



    @Override
    public boolean canMakePurchases() {
        // True only when initialize reached the pay-supported branch.
        return this.helperInitialized;
    }

    /**
     * The ids are stored before the delegate check so onOpenResponse can echo them. A null
     * payParam means the server must first create an order. A non-null payParam must be JSON
     * holding token, sign and nonce and goes straight to QQ; malformed JSON is reported as 2607.
     */
    public void buy(final String productId, final String throughCargo, final String amount, String payParam) {
        this.productId = productId;
        this.throughcago = throughCargo;
        if (delegate == null) {
            throw new IllegalArgumentException("payment delegate not set ,please call setDelegate() api");
        } else if (payParam == null) {
            getOrderId(productId, throughCargo, amount);
        } else {
            try {
                buyToQQ(new JSONObject(payParam));
            } catch (JSONException e) {
                e.printStackTrace();
                delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(2607, ObterexError.QQPayRequest));
            }
        }
    }

    public void setDelegate(ObterexPayment.Delegate delegate) {
        this.delegate = delegate;
    }




    /**
     * Builds the QQ pay request. The serial number is the current OrderId, the callback scheme is
     * qwallet plus the app id (app id 123 gives qwallet123), the timestamp is in seconds, and the
     * token, sign and nonce come from the server data with HMAC-SHA1 as the signature type. A
     * missing key leaves its field as an empty string instead of stopping the request.
     */
    private void buyToQQ(JSONObject data) {
        PayApi api = new PayApi();
        api.appId = APP_ID;
        api.serialNumber = OrderId;
        api.callbackScheme = String.format("qwallet%s",APP_ID);
        String token = "";
        String sig = "";
        String nonce = "";
        try {
            token = data.getString("token");
            sig = data.getString("sign");
            nonce = data.getString("nonce");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.tokenId = token;
        api.pubAcc = "";
        api.pubAccHint = "";
        api.nonce = nonce;
        api.timeStamp = System.currentTimeMillis() / 1000;
        api.bargainorId = mch_id;
        api.sig = sig;
        api.sigType = "HMAC-SHA1";

        // When checkParams rejects the request, QQ is not launched and the delegate hears 2607.
        if(api.checkParams()) {
            // Launches QQ; the outcome arrives later in onOpenResponse.
            openApi.execApi(api);
        } else {
            delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(2607, ObterexError.QQPayRequest));
        }
    }

    /**
     * Queues the order request through NetworkUtils, so buyToQQ runs later, when the listener gets
     * the reply. The parameters carry the payment app id, the session fpid, product, cargo,
     * amount, the fixed channel id 19, a millisecond timestamp as app_order, and the stored
     * id-card verification status, which is 0 when unset.
     */
    private void getOrderId(final String productId, final String throughCargo, final String amount) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("appid", paymentAppId);
        parameters.put("uid", ObterexSession.getInstance().getFpid());
        parameters.put("product_id", productId);
        parameters.put("through_cargo", throughCargo);
        parameters.put("amount", amount);
        //渠道号
        parameters.put("channel_id", "19");
        //随机数,通过时间戳产生
        parameters.put("app_order", String.valueOf(System.currentTimeMillis()));
        parameters.put("verify_status",String.valueOf(LocalStorageUtils.retrieveInteger("verify_idcard_status",0)));
        // The default here is -1, which is non-empty and is therefore sent as appservid; only an
        // empty value returned by storage leaves the key out.
        String gameServerId = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID","-1");
        if(!TextUtils.isEmpty(gameServerId)){
            parameters.put("appservid",gameServerId);
        }
        LogUtil.d(LOG_TAG, "Buy sendRequest parameters = " + parameters.toString());

        LogUtil.d(LOG_TAG, "paymentServerUrl = " + paymentServerUrl);
        final ObterexError obterexError = ObterexError.getInstance();
        ObterexJsonRequest obterexJsonRequest = new ObterexJsonRequest(paymentServerUrl, parameters, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    LogUtil.d(LOG_TAG, "qq response = " + response.toString());

                    // Status "0" is reported as 2603 and nothing more is read. Status "ok" with
                    // non-empty data goes on to QQ, and any other reply is reported as 3003. A
                    // missing status, data or order_id key throws into the catch below, which also
                    // reports 3003.
                    String code = response.getString("status");
                    if(code.equals("0")){
                        obterexError.setErrorInfo(2603,ObterexError.QQDiffId);
                        delegate.onPurchaseError(obterexError);
                        return ;
                    }
                    String data = response.getString("data");
                    // Stored before the ok check, so buyToQQ and the later success callback both
                    // see this order id.
                    OrderId = response.getString("order_id");
                    if(delegate!=null&&!TextUtils.isEmpty(OrderId)){
                        delegate.onPurchaseOrderId(OrderId);
                    }else {
                        LogUtil.d(LOG_TAG, "error:qq orderid is empty");
                    }

                    if (REQUEST_OK.equals(code) && !TextUtils.isEmpty(data)) {
                        // data is itself a JSON string, parsed here into the token, sign and nonce
                        // object that buyToQQ reads.
                        JSONObject json = new JSONObject(data);
                        LogUtil.d(LOG_TAG, "Request sent, try to consume purchase:" + json.toString());

                        // Records the order and its amount in CNY before QQ is launched.
                        ObterexPayment.getInstance().setOrderByReyun(OrderId, "CNY", amount);
                        buyToQQ(json);
                    } else {
                        LogUtil.d(LOG_TAG, "Failed to send request");
                        JSONObject logParams = new JSONObject();
                        try {
                            logParams.put("error_original", "server");
                            logParams.put("errorMessage", "request server get wrong response");
                            logParams.put("type", "QQ");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        ObterexSdk.logPayment("", "", "", null, logParams);
                        obterexError.setErrorInfo(3003,ObterexError.UnsuccessfulPaymentResponsedata);
                        delegate.onPurchaseError(obterexError);


                    }
                } catch (JSONException e) {
                    JSONObject logParams = new JSONObject();
                    try {
                        logParams.put("error_original", "server");
                        logParams.put("errorMessage", "request server response json resolve fail");
                        logParams.put("type", "QQ");
                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }
                    ObterexSdk.logPayment("", "", "", null, logParams);
                    obterexError.setErrorInfo(3003,ObterexError.UnsuccessfulPaymentResponsedata);
                    delegate.onPurchaseError(obterexError);
                    e.printStackTrace();
                }





            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure is reported the same way as a bad reply, with code
                // 3003.
                obterexError.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);
                delegate.onPurchaseError(obterexError);
            }
        });
        NetworkUtils.add(obterexJsonRequest);
    }



    @Override
    public void onResume() {
        super.onResume();
        if (isPaying && delegate != null) {
            isPaying = false;
            ObterexError error = ObterexError.getInstance();
            error.setErrorInfo(PAY_ERROR, ObterexError.PayCannel);
            delegate.onPurchaseError(error);
        }
    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards new intents, such as the return from QQ pay, to the API so onOpenResponse
        // fires; openApi is set only once initialize has found an app id.
        openApi.handleIntent(intent, this);
    }
}
