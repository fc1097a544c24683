/*
 * Drives a WeChat Pay purchase for the payment module. buy stores the product, cargo and amount in
 * fields, then takes one of three routes: it sends a ready-made parameter set straight to WeChat,
 * asks the payment server to sign an order, or, in review mode, asks the review server to settle
 * the purchase without WeChat. A signed order becomes a PayReq sent through the registered IWXAPI,
 * and the outcome is delivered to wechatRespons, which turns WeChat's result code into delegate
 * calls. isPaying marks a request in flight, so onResume can report an unknown result. Because the
 * class is a singleton, each purchase overwrites the fields of the one before.
 */
package com.obterex.sdk.payment.wechat;

import static com.wellaza.sdk.core.util.LogUtil.LogType.d;
import static com.wellaza.sdk.core.util.LogUtil.NetLogType.rum;

import android.text.TextUtils;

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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexWechatHelper extends BasePaymentHelper {
	public IWXAPI api;
	private ObterexPayment.Delegate delegate;
	/**
	 * Holder idiom: the JVM creates INSTANCE on the first call to getInstance, and class
	 * initialization makes that creation happen exactly once.
	 */
	private static class SINGLE {
		private static ObterexWechatHelper INSTANCE = new ObterexWechatHelper();
	}
	private static String LOG_TAG = ObterexWechatHelper.class.getSimpleName();
	private static String REQUEST_OK = "ok";
	private static String REQUEST_ERROR = "error";
	private static int PAY_SUCCESS = 0;
	private static int PAY_ERROR = -1;
	private static int PAY_CANCEL = -2;


	public String APP_ID = null;
	/**
	 * The server-side app id, sent as "appid" in order requests; it is separate from APP_ID, which
	 * registers the app with WeChat.
	 */
	private String paymentAppId = null;
	private String productId = null;
	/**
	 * Product, cargo and amount of the current purchase, kept so wechatRespons can report them;
	 * the next buy overwrites them.
	 */
	private String throughcago = null;
	private String amount = "";
	public String paymentServerUrl = null;
	/**
	 * Order id from the latest server response; it keeps the previous purchase's value when a
	 * response lacks "order_id".
	 */
	private String OrderId = "";

	/**
	 * True from the moment a PayReq is sent until wechatRespons or onResume clears it.
	 */
	public boolean isPaying = false;

	private ObterexWechatHelper() {
	}

	public static ObterexWechatHelper getInstance() {
		return SINGLE.INSTANCE;
	}

	@Override
	public void initialize(JSONObject config) throws Exception {
		// Guarded so a second call keeps the first config. A start that fails a check leaves the
		// flag false, so a later call tries again.
		if (!this.isHelperInitialized()) {
			APP_ID = config.getString("app_id");
			paymentAppId = config.getString("payment_app_id");
			// getString throws on a missing key, so all three keys are required. The endpoint path
			// is appended to the configured base, so a base of /pay becomes
			// /pay/wechat_sign_data/.
			paymentServerUrl = config.getString("payment_server_url") + "/wechat_sign_data/";

			LogUtil.terminal(d, null, LOG_TAG, "payment config init = " + config.toString());
			LogUtil.terminal(d, null, LOG_TAG, "paymentServerUrl = " + paymentServerUrl);

			if (TextUtils.isEmpty(APP_ID)) {
				new Throwable("wechat appid  not set");
				return;
			}

			api = WXAPIFactory.createWXAPI(ContextUtils.getCurrentActivity(), null);
			api.registerApp(APP_ID);

			// Readiness also needs the installed WeChat to report an API level at or above this
			// threshold; below it the helper stays uninitialized.
			boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
			if (!isPaySupported) {
				new Throwable("wechat version not support wechat pay");
				return;
			}

			this.helperInitialized = true;
			LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "paymentServerUrl");
		}
	}

	@Override
	public boolean canMakePurchases() {
		LogUtil.terminal(d, null, LOG_TAG, "wechat canMakePruchases:" + helperInitialized);

		// Purchases are allowed exactly when initialize passed every check, so this is false when
		// the app id is empty or WeChat is too old.
		return helperInitialized;
	}

	/**
	 * When given, payParam is the JSON WeChat needs (appid, partnerid, prepayid, noncestr,
	 * timestamp, package, sign) and no server is contacted. When it is null, the review flag
	 * chooses between the review server and the signing server.
	 */
	public void buy(String productId, String throughCargo, String amount, String payParam) {
		this.productId = productId;
		this.throughcago = throughCargo;
		this.amount = amount;

		if (payParam == null) {
			// 如果是review模式，则会逻辑会跳到此方法
			if (ObterexPayment.getInstance().isReviewMode()) {
				this.buyReview(productId, throughCargo, amount);
			} else {
				// 正常请求服务器
				this.getOrderId(productId, throughCargo, amount);
			}
		} else {
			try {
				this.buyToWX(new JSONObject(payParam));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setDelegate(ObterexPayment.Delegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Each getString throws on a missing key, so a single absent field means no request reaches
	 * WeChat.
	 */
	private void buyToWX(JSONObject dataJson) {
		PayReq req = new PayReq();
		try {
			req.appId = dataJson.getString("appid");
			req.partnerId = dataJson.getString("partnerid");
			req.prepayId = dataJson.getString("prepayid");
			req.nonceStr = dataJson.getString("noncestr");
			req.timeStamp = dataJson.getString("timestamp");
			req.packageValue = dataJson.getString("package");
			req.sign = dataJson.getString("sign");

			// Set only once the request goes to WeChat, so a failure before it leaves no
			// "result unknown" on resume.
			isPaying = true;
			api.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the purchase to the signing server. On success it reports the order id, passes the
	 * order to setOrderByReyun and sends the signed data on to WeChat. On a refusal it maps the
	 * server's code to an error for the delegate.
	 */
	private void getOrderId(String productId, String throughCargo, String amount) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appid", paymentAppId);
		parameters.put("uid", ObterexSession.getInstance().getFpid());
		parameters.put("product_id", productId);
		parameters.put("through_cargo", throughCargo);
		parameters.put("amount", amount);
		String sdkIdCard = ObterexSession.getInstance().getIdCard();

		// id_card is sent only when the session has one. appservid falls back to "-1" when nothing
		// was stored, so it is sent unless an empty value was stored.
		if (!TextUtils.isEmpty(sdkIdCard)) {
			parameters.put("id_card", ObterexSession.getInstance().getIdCard());
		}
		final String appservid = LocalStorageUtils.retrieve("CONTEXT_UTILS_RECENTLY_SERVERID", "-1");
		if (!TextUtils.isEmpty(appservid)) {
			parameters.put("appservid", appservid);
		}

		// verify_status is the stored integer sent as text, or 0 if it was never saved.
		parameters.put("verify_status", String.valueOf(LocalStorageUtils.retrieveInteger("verify_idcard_status", 0)));
		LogUtil.terminal(d, rum, LOG_TAG,
				"Buy sendRequest parameters = " + parameters.toString());

		LogUtil.terminal(d, null, LOG_TAG, "paymentServerUrl = " + paymentServerUrl);

		// The error is preset to the generic response failure, so any path that sets no specific
		// code reports 3003.
		final ObterexError error = ObterexError.getInstance();
		error.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);

		ObterexJsonRequest wechatRequest = new ObterexJsonRequest(paymentServerUrl, parameters, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					LogUtil.terminal(d, rum, LOG_TAG, "wechat response = " + response.toString());
					// Both keys are required: a missing "status" or "data" throws into the catch,
					// which reports the preset error.
					String status = response.getString("status");
					String data = response.getString("data");

					if (REQUEST_OK.equals(status) && !TextUtils.isEmpty(data)) {
						if (response.has("order_id")) {
							OrderId = response.getString("order_id");
						}
						// A missing order id, or a missing delegate, records 3028 on the error but
						// does not stop the payment: the signed data still goes to WeChat.
						if (delegate != null && !TextUtils.isEmpty(OrderId)) {
							delegate.onPurchaseOrderId(OrderId);
						} else {
							error.setErrorInfo(3028, ObterexError.PaymentOrderNoExistError);
							LogUtil.terminal(d, rum, LOG_TAG, "error:wechat orderid is empty");
						}
						JSONObject dataJson = new JSONObject(data);
						LogUtil.terminal(d, rum, LOG_TAG, "Request sent, try to consume purchase:" + dataJson.toString());
						// The amount recorded is the one passed to buy, not a value taken from the
						// response.
						ObterexPayment.getInstance().setOrderByReyun(OrderId, "CNY", amount);
						buyToWX(dataJson);
					} else {
						LogUtil.terminal(d, rum, LOG_TAG, "Failed to send request");
						JSONObject errorJson = new JSONObject();
						try {
							errorJson.put("error_original", "server");
							errorJson.put("errorMessage", "request server get wrong response");
							errorJson.put("type", "wechat");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ObterexSdk.logPayment("", "", "", null, errorJson);
						// 1400 身份证校验失败
						// 1401 儿童限额
						// 1402 青少年限额
						// 1403 青少年总额
						// 1404 青年限额
						// 1405 青年总额

						if (!TextUtils.isEmpty(data)) {
							JSONObject dataJsonObject = new JSONObject(data);
							String code = dataJsonObject.getString("code");
							// A code not listed here leaves the preset 3003, and a data object
							// without "code" throws into the catch.
							switch (code) {
								case "1400":
									error.setErrorInfo(3021, ObterexError.PaymentIdCardVerificationFail);
									break;

								case "1401":
									error.setErrorInfo(3022, ObterexError.PaymentChildLimit);
									break;

								case "1402":
									error.setErrorInfo(3023, ObterexError.PaymentJuniorLimit);
									break;

								case "1403":
									error.setErrorInfo(3024, ObterexError.PaymentJuniorTotalLimit);
									break;

								case "1404":
									error.setErrorInfo(3025, ObterexError.PaymentYoungLimit);
									break;

								case "1405":
									error.setErrorInfo(3026, ObterexError.PaymentYoungTotalLimit);
									break;
							}
						}

						if (delegate != null) {
							delegate.onPurchaseError(error);
						}
					}
				} catch (JSONException e) {
					JSONObject errorJson = new JSONObject();
					try {
						errorJson.put("error_original", "server");
						errorJson.put("errorMessage", "request server response json resolve fail");
						errorJson.put("type", "wechat");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ObterexSdk.logPayment("", "", "", null, errorJson);
					if (delegate != null) {
						delegate.onPurchaseError(error);
					}
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				LogUtil.terminal(d, rum, LOG_TAG, "request error: " + error);
			}
		});

		// The first attempt waits up to 10 s. Before the single retry, Volley adds the timeout
		// times the multiplier, so the retry waits 20 s and an unreachable server fails after
		// about 30 s.
		wechatRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		NetworkUtils.add(wechatRequest);
	}

	/**
	 * In review mode the same order fields go to the review server, which settles the whole
	 * purchase: "ok" is reported as success without involving WeChat, and isPaying is never set.
	 * Unlike getOrderId, this sends no appservid or verify_status.
	 */
	private void buyReview(String productId, String throughCargo, String amount) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("appid", paymentAppId);
		parameters.put("uid", ObterexSession.getInstance().getFpid());
		parameters.put("product_id", productId);
		parameters.put("through_cargo", throughCargo);
		parameters.put("amount", amount);
		String sdkIdCard = ObterexSession.getInstance().getIdCard();

		if (!TextUtils.isEmpty(sdkIdCard)) {
			parameters.put("id_card", sdkIdCard);
		}

		LogUtil.terminal(d, rum, LOG_TAG,
				"Buy sendRequest parameters = " + parameters.toString());

		String reviewServerUrl = ObterexPayment.getInstance().getReviewUrl();
		// An empty review URL from the payment module falls back to the built-in preview endpoint.
		if (TextUtils.isEmpty(reviewServerUrl)) {
			reviewServerUrl = "https://payment-preview.example/payment/fake_pay/";
		}

		LogUtil.terminal(d, rum, LOG_TAG, "reviewServerUrl = " + reviewServerUrl);

		final ObterexError error = ObterexError.getInstance();
		error.setErrorInfo(3003, ObterexError.UnsuccessfulPaymentResponsedata);

		ObterexJsonRequest wechatRequest = new ObterexJsonRequest(reviewServerUrl, parameters, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					LogUtil.terminal(d, rum, LOG_TAG, "review response = " + response.toString());
					String status = response.getString("status");
					String data = response.getString("data");
					// Here order_id is required: if it is absent the code throws into the catch,
					// even when the status is ok.
					OrderId = response.getString("order_id");
					if (delegate != null && !TextUtils.isEmpty(OrderId)) {
						delegate.onPurchaseOrderId(OrderId);
					}
					if (REQUEST_OK.equals(status)) {
						if (delegate != null) {
							// productId and throughCargo are this method's own arguments captured
							// by the listener, not the fields, so a later buy cannot change what
							// this call reports.
							delegate.onPurchaseSuccess(productId, throughCargo);
						}

					} else {
						LogUtil.terminal(d, rum, LOG_TAG, "Failed to send request");
						JSONObject errorJson = new JSONObject();
						try {
							errorJson.put("error_original", "server");
							errorJson.put("errorMessage", "request server get wrong response");
							errorJson.put("type", "review");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ObterexSdk.logPayment("", "", "", null, errorJson);

						if (!TextUtils.isEmpty(data)) {
							JSONObject dataJsonObject = new JSONObject(data);
							String code = dataJsonObject.getString("code");
							switch (code) {
								case "1400":
									error.setErrorInfo(3021, ObterexError.PaymentIdCardVerificationFail);
									break;

								case "1401":
									error.setErrorInfo(3022, ObterexError.PaymentChildLimit);
									break;

								case "1402":
									error.setErrorInfo(3023, ObterexError.PaymentJuniorLimit);
									break;

								case "1403":
									error.setErrorInfo(3024, ObterexError.PaymentJuniorTotalLimit);
									break;

								case "1404":
									error.setErrorInfo(3025, ObterexError.PaymentYoungLimit);
									break;

								case "1405":
									error.setErrorInfo(3026, ObterexError.PaymentYoungTotalLimit);
									break;
							}
						}

						if (delegate != null) {
							delegate.onPurchaseError(error);
						}
					}
				} catch (JSONException e) {
					JSONObject errorJson = new JSONObject();
					try {
						errorJson.put("error_original", "server");
						errorJson.put("errorMessage", "request server response json resolve fail");
						errorJson.put("type", "review");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					ObterexSdk.logPayment("", "", "", null, errorJson);
					if (delegate != null) {
						delegate.onPurchaseError(error);
					}
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				LogUtil.terminal(d, rum, LOG_TAG, "request error: " + error);
			}
		});

		wechatRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		NetworkUtils.add(wechatRequest);
	}

	/**
	 * Maps WeChat's result code. 0 reports success with the stored product and records the
	 * payment, -1 reports a failure and logs it, and -2 reports a cancel; any other code reports
	 * nothing. Every path clears isPaying, so a later onResume stays silent.
	 */
	public void wechatRespons(int code) {
		ObterexError error = ObterexError.getInstance();

		LogUtil.terminal(d, rum, LOG_TAG, "wechatRespons:" + code);
		switch (code) {
			case 0:
				delegate.onPurchaseSuccess(productId, throughcago);
				ObterexPayment.getInstance().setPaymentByReyun(OrderId, "weixinpay", "CNY", amount);
				break;
			case -1:
				error.setErrorInfo(-1, ObterexError.WechatPayFailed);
				delegate.onPurchaseError(error);
				JSONObject errorJson = new JSONObject();
				try {
					errorJson.put("error_original", "wechat");
					errorJson.put("errorMessage", "wechat pay error");
					errorJson.put("type", "wechat");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ObterexSdk.logPayment("", "", "", null, errorJson);
				break;
			case -2:
				error.setErrorInfo(-2, ObterexError.WechatCancel);
				delegate.onPurchaseError(error);
				break;
			default:
				break;
		}
		isPaying = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reached when the app resumes while a request is still marked in flight, for example when
		// the user comes back before wechatRespons runs. The flag is cleared first, so this
		// unknown result is reported only once per request.
		if (isPaying && delegate != null) {
			isPaying = false;

			ObterexError error = ObterexError.getInstance();
			error.setErrorInfo(999, ObterexError.PayUnknow);
			delegate.onPurchaseError(error);
		}
	}
}
