/*
 * Builds a payment chooser window. It fills in the product name and price and wires one button for
 * each configured payment channel. All the work happens in the constructor: it reads orderInfo as
 * JSON to get the display name, then looks up the registered payment helpers. It reveals the
 * wechat and alipay buttons only when those keys are present, and each click starts buy with the
 * matching PayType before closing the window. Cancelling by button or back key first reports a -1
 * PayCannel error to the delegate, if there is one, then dismisses.
 */
package com.obterex.sdk.payment.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentWindow extends BaseWindow {
    /**
     * Inflated once in the static block, from whichever activity is current when the class is
     * first initialized. Every PaymentWindow reuses this same view, so the texts and listeners set
     * by one constructor replace those set by the previous one.
     */
    private static final View view;
    private LinearLayout mainLayout;
    private Button wechatPayBtn;
    private Button zfbPayBtn;
    private RelativeLayout logoly;
    private ObterexPayment.Delegate mDelegate;
    private Button payCannel;
    static {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(
                ResourceUtils.getLayoutId(activity, "fp__payment_main"),
                null);
    }

    public PaymentWindow(final String productId, final String throughCargo,
                         final String amount,final String orderInfo, final ObterexPayment.Delegate delegate) {
        super(view);
        mDelegate = delegate;

        // The logo container is looked up only when the logo must be hidden, so logoly stays null
        // whenever showLogo is true.
        if (!ObterexPayment.showLogo) {
            logoly = (RelativeLayout) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "dd_logo"));
            logoly.setVisibility(View.GONE);
        }

        mainLayout = (LinearLayout) view.findViewById(ResourceUtils
                .getId(ContextUtils.getCurrentActivity(), "fp__main_layout"));

        // The back key counts as a cancel: the delegate gets the same -1 PayCannel error as the
        // cancel button. Returning true consumes the event so it goes no further.
        mainLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (delegate != null) {
                        ObterexError error = ObterexError.getInstance();
                        delegate.onPurchaseError(error.setErrorInfo(-1, ObterexError.PayCannel));
                    }
                    dismiss();
                    handle = true;
                }
                return handle;
            }
        });

        final Activity activity = ContextUtils.getCurrentActivity();


        // Shown here and dismissed at the end of this constructor, so it stays up only while the
        // setup steps below run.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("准备支付...");
        progressDialog.show();

        // 支付button
        wechatPayBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__wechat_pay_button"));
        zfbPayBtn = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__zfb_pay_button"));
        payCannel = (Button) view.findViewById(ResourceUtils.getId(activity, "fp__pay_cannel_button"));

        final TextView productNameView = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__product_id"));
        // This default stays when orderInfo is empty, is not valid JSON or has no product_name.
        // For example, {"product_name":"Gem"} displays 商品名称:Gem, while malformed JSON only prints
        // a stack trace.
        String productName = "未知商品";
        if(!TextUtils.isEmpty(orderInfo)){
            try {
                JSONObject orderInfoJson = new JSONObject(orderInfo);
                if(orderInfoJson.has("product_name")){
                    productName = orderInfoJson.getString("product_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        productNameView.setText("商品名称:" + productName);

        final TextView productAmount = (TextView) view.findViewById(ResourceUtils.getId(activity, "fp__product_amount"));
        // amount is shown exactly as passed, with no parsing or formatting, so "6" renders as
        // 商品价格:6元.
        productAmount.setText("商品价格:" + amount + "元");

        payCannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    ObterexError error = ObterexError.getInstance();
                    delegate.onPurchaseError(error.setErrorInfo(-1, ObterexError.PayCannel));
                }
                dismiss();
            }
        });

        Map<String, BasePaymentHelper> payTypes =
                ObterexPayment.getInstance().getPaymentHelpers();
        // Only the keys wechat and alipay reveal a button, and any other registered key is
        // skipped. A null or empty map hides both buttons and shows a toast instead.
        if ((payTypes != null) && (payTypes.size() > 0)) {
            for (String payType : payTypes.keySet()) {
                if (payType.equals("wechat")) {
                    wechatPayBtn.setTransformationMethod(null);
                    wechatPayBtn.setVisibility(View.VISIBLE);
                    wechatPayBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // orderInfo is not forwarded and null is passed in its place. The
                            // window closes right after the purchase starts, without waiting for a
                            // result.
                            ObterexPayment.getInstance().buy(productId, throughCargo, amount, null,
                                    ObterexPayment.PayType.wechat);
                            PaymentWindow.super.dismiss();
                        }
                    });
                } else if (payType.equals("alipay")) {
                    zfbPayBtn.setTransformationMethod(null);
                    zfbPayBtn.setVisibility(View.VISIBLE);
                    zfbPayBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The alipay key maps to PayType.zfb, with null again standing in for
                            // orderInfo.
                            ObterexPayment.getInstance().buy(productId, throughCargo, amount, null, ObterexPayment.PayType.zfb);
                            PaymentWindow.this.dismiss();
                        }

                    });
                }
            }
        } else {
            wechatPayBtn.setVisibility(View.GONE);
            zfbPayBtn.setVisibility(View.GONE);

            // Posted through runOnUiThread so the toast is shown on the activity's main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity,
                            "未配置支付模块，请到funplus sdk确认或开通支付",
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
