/*
 * Popup that lets the user choose a payment channel for a purchase. It inflates the
 * fp__payment_show layout, dims the activity while it is open, and restores the brightness on
 * dismiss. Helpers registered under the keys "wechat" and "alipay" each get a visible button, and
 * a tap starts ObterexPayment.buy for that channel and then closes the popup. Recommended channels
 * get a marker, and the close button reports a cancel with code -1 to the delegate.
 */
package com.obterex.sdk.payment.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.Utils.ToastUtil;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DensityUtil;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.List;
import java.util.Map;

public class PaymentShowWindow extends BaseWindow{

    /**
     * Bound by resource id inside the BaseWindow constructor, so these fields can already be used
     * in this constructor right after super.
     */
    @ViewBindId(id = "fp__wechat_pay_button" )
    public ImageView  fp__wechat_pay_button;

    @ViewBindId(id = "fp__zfb_pay_button" )
    public ImageView  fp__zfb_pay_button;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton cancel;

    @ViewBindId(id = "wx_fl")
    public FrameLayout wx_fl;

    @ViewBindId(id = "zfb_fl")
    public FrameLayout zfb_fl;

    @ViewBindId(id = "wx_recommend")
    public ImageView     wx_recommend;

    @ViewBindId(id = "zfb_recommend")
    public ImageView    zfb_recommend;


    public PaymentShowWindow(final  String productId, final  String throughCargo, final  String amount, String orderInfo, final ObterexPayment.Delegate delegate) {
        super( ((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtils.getLayoutId(
                ContextUtils.getCurrentActivity(), "fp__payment_show"), null));
        final Activity activity = ContextUtils.getCurrentActivity();

        // The dialog is shown and dismissed inside this constructor, around the setup of the
        // buttons.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("准备支付...");
        progressDialog.show();


        // Reports a cancel with code -1 when a delegate exists, then dismisses; the dismiss
        // listener restores the activity alpha.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(delegate!=null) {
                    delegate.onPurchaseError(ObterexError.getInstance().setErrorInfo(-1,ObterexError.PayCannel));
                }
                dismiss();
            }
        });

        Map<String, BasePaymentHelper> map = ObterexPayment.getInstance().getPaymentHelpers();
        WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        // Alpha 0.3 dims the whole activity window while the popup is open; the dismiss listener
        // sets it back to 1.0.
        lp.alpha = 0.3f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
        // More than one registered helper gives a popup 310 dp wide, otherwise 260 dp, converted
        // to pixels.
        setWidth(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), map != null && map.size() > 1 ? 310 : 260));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(lp);
            }
        });
        // Only the keys "wechat" and "alipay" reveal a button, and other helper keys are ignored.
        // The wechat button buys with PayType.wechat and the alipay button with PayType.zfb, both
        // with null pay parameters, so the helper first requests an order.
        if (  map != null && map.size() > 0) {
            for (String s : map.keySet()) {
                if(s.equals("wechat")) {
                    wx_fl.setVisibility(View.VISIBLE);
                    fp__wechat_pay_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObterexPayment.getInstance().buy(productId,throughCargo,amount,null,ObterexPayment.PayType.wechat);
                            dismiss();
                        }
                    });
                }else if (s.equals("alipay")) {
                    zfb_fl.setVisibility(View.VISIBLE);
                    fp__zfb_pay_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObterexPayment.getInstance().buy(productId,throughCargo,amount,null,ObterexPayment.PayType.zfb);
                            dismiss();
                        }
                    });
                }
            }
        } else {
            // With no helpers, both channels are hidden and a toast posted on the UI thread says
            // that payment is not configured.
            zfb_fl.setVisibility(View.GONE);
            wx_fl.setVisibility(View.GONE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().toastMessage("未配置支付模块，请到funplus sdk确认或开通支付");
                }
            });
        }

        // Recommendation markers use the same two keys and only show the badge; they do not change
        // which buttons are visible.
        List<String> recommend = ObterexPayment.getInstance().getRecommendAdapters();
        if(recommend  != null && recommend.size() >0 ) {
            for (String s : recommend) {
                if(s.equals("wechat")) {
                    wx_recommend.setVisibility(View.VISIBLE);
                }else if (s.equals("alipay")) {
                    zfb_recommend.setVisibility(View.VISIBLE);
                }
            }
        }
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }
}
