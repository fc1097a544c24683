/*
 * Shows a phone-number screen that requests an SMS verification code and then checks it, for
 * registering, resetting a password, quick binding or linking a mobile. The mode is read from
 * WindowManager once, at construction, and picks the SMS type sent with both the send and the
 * check requests. A successful send starts a once-per-second countdown on the Handler that keeps
 * the send button disabled, and hide() cancels it. A successful check stores phone, code and token
 * in WindowManager, then opens the password window or links the mobile, depending on the mode.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.wellaza.sdk.ddphoneloginlib.ui.viewSelf.VerifyCodeEditerView;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class MobileRegisterWindow extends BaseWindow {

    private static final int MIN_PASSWORD_LEN = 6;


    /**
     * Length of the resend lockout in one-second ticks; mCountdown goes back to this value when
     * the countdown ends and when the window is hidden.
     */
    private static int TIMEOUT = 60;

    /**
     * What the countdown messages carry, so the handler, the send callback and hide() all post and
     * cancel the same pending tick.
     */
    private static int VERIFY_CODE = 0;

    /**
     * Static because its result is passed to the super constructor, where instance members can't
     * be used yet. Inflating with a null root returns the layout unattached, for BaseWindow to
     * hold.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_phone_verify_code"), null);
    }

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;
    @ViewBindId(id = "dd_enter_phone_et")
    private EditText phoneField;

    @ViewBindId(id = "dd_get_verify")
    private Button verCodeBtn;

    @ViewBindId(id = "fp__account_register_button")
    private Button registerBtn;

    @ViewBindId(id = "dd_ly")
    private VerifyCodeEditerView verifyCodeEditerView;

    /**
     * Ticks left before the send button is enabled again; only this initializer, the handler and
     * hide() write it.
     */
    private int mCountdown = TIMEOUT;
    /**
     * SMS type for both requests; for a mode with no case in the switches below, such as
     * QUICK_BINDING, it stays REGISTER.
     */
    private DDLoginLib.SmsType smsType=DDLoginLib.SmsType.REGISTER;

    /**
     * Built with no explicit Looper, so ticks run on the looper of the thread that constructs this
     * window. Each tick decrements and reposts itself one second later. From 60 the button shows
     * 59, 58, down to 0, and the tick after that sees 0, resets to 60 and enables the button,
     * about 61 seconds after the send succeeded.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (mCountdown > 0) {
                mCountdown--;
                verCodeBtn.setText(String.format(
                        ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"),
                        mCountdown));
                verCodeBtn.setEnabled(false);
                mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
            } else {
                mCountdown = TIMEOUT;
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(),
                        "dd_obtain_ver_code"));
                verCodeBtn.setEnabled(true);
            }
            // Returning false also lets Handler.handleMessage run, which does nothing for a plain
            // Handler.
            return false;
        }
    });

    public MobileRegisterWindow() {
        super(inflateView(), WindowId.MobileRegister);

        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // The @ViewBindId fields are assigned nowhere else in this class and are read right after
        // this call, so it must run before any of them is used.
        ViewBindUtils.BindAnalyz(this, view);

        // Read only once; the listeners below keep using this captured mode even if
        // WindowManager's mode changes later.
        final WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();

        mBackBt.setVisibility(View.VISIBLE);
        // A null transformation drops any all-caps styling, so the label shows exactly as written.
        registerBtn.setTransformationMethod(null);
        phoneField.setText("");
        verCodeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final String phone = phoneField.getText().toString();

                // Unlike the register button's check, this one passes null instead of the
                // account's mobile pattern.
                if (TextUtils.isEmpty(phone) || !DeviceUtils.isChinaPhoneLegal(null, phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } else {
                    showLoadingDialog();

                    // The same mapping runs again before the check request, so for a given mode
                    // both requests carry one SMS type.
                    switch (type) {
                        
                        case PHONE_REGISTER:
                            smsType=DDLoginLib.SmsType.REGISTER;
                            break;
                        case PHONE_MODIFY:
                            smsType=DDLoginLib.SmsType.RESET_PASSWORD;
                            break;
                        case LINKING:
                            smsType=DDLoginLib.SmsType.LINK_MOBILE;
                            break;
                        default:
                            break;
                    }

                    DDLoginLib.DDSendSignCode(phone, smsType, new DDLoginLib.DDPhoneSmsCallback() {

                        @Override
                        public void onSuccess() {
                            dismissLoadingDialog();
                            verCodeBtn.setEnabled(false);
                            verifyCodeEditerView.setForcuse();
                            // Starts the countdown: the first tick one second later shows 59, and
                            // the button stays disabled until the reset tick.
                            mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                            Toast.makeText(applicationContext, "发送成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(final String message) {
                            // The loading dialog closes first; the failure text is then shown as a
                            // toast on the UI thread.
                            dismissLoadingDialog();
                            ThreadUtils.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    });
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order: empty phone, then empty code, then the phone against the
                // account's mobile pattern. Only the first one that fails shows a toast, and
                // nothing is sent.
                final String ver = verifyCodeEditerView.getVerifyCode();
                final String account = phoneField.getText().toString();

                if (TextUtils.isEmpty(account)) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } else if (TextUtils.isEmpty(ver)) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-101), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } else if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), account)) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-100), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

                } else {
                    // Stores phone and code before the request; on success they are stored again
                    // together with the token the check returns.
                    WindowManager.getInstance().registerEmail(account,ver);
                    dismissLoadingDialog();
                    showLoadingDialog();
                    
                    switch (type) {
                        
                        case PHONE_REGISTER:
                            smsType=DDLoginLib.SmsType.REGISTER;
                            break;
                        case PHONE_MODIFY:
                            smsType=DDLoginLib.SmsType.RESET_PASSWORD;
                            break;
                        case LINKING:
                            smsType=DDLoginLib.SmsType.LINK_MOBILE;
                            break;
                        default:
                            break;
                    }
                    
                    // Sends the check with the current session's fpid; the returned token goes to
                    // WindowManager and, for LINKING, to linkMobile.
                    DDLoginLib.DDMobileCheckVerifyCodeApi(account, ver, smsType, ObterexAccount.getInstance().getSession().getFpid(), new DDLoginLib.DDPhoneCheckCodeCallback() {

                        @Override
                        public void onSuccess(String token) {
                            dismissLoadingDialog();
                            WindowManager.getInstance().registerEmail(account, ver,token);
                            // PHONE_MODIFY, QUICK_BINDING and PHONE_REGISTER all open the password
                            // window, and LINKING links the mobile in place. Any other mode only
                            // closes the loading dialog.
                            if (type.equals(WindowManager.ModifySecreteType.PHONE_MODIFY)) {
                              WindowManager.getInstance().showWindow(WindowId.MobileSetPassword);
                            } else if (type.equals(WindowManager.ModifySecreteType.QUICK_BINDING)||type.equals(WindowManager.ModifySecreteType.PHONE_REGISTER)) {
                                WindowManager.getInstance().showWindow(WindowId.MobileSetPassword);
                            }else if (type.equals(WindowManager.ModifySecreteType.LINKING)){
                                showLoadingDialog();
                                // On success every window except UserCenter is closed. On failure
                                // only the loading dialog closes, so this window stays open for
                                // another try.
                                ObterexAccount.getInstance().linkMobile(token, new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                                    }
                                }, new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                       dismissLoadingDialog();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(final String message) {
                            ThreadUtils.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    });

                    // Clears the entered code right after sending the request, without waiting for
                    // its result, so after a failed check the code has to be typed again.
                    if (verifyCodeEditerView != null) {
                        verifyCodeEditerView.clearUi();
                    }

                }
            }

        });
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    @Override
    public void windowFinish() {
        // Clears the entered code when the window finishes; the countdown is reset separately in
        // hide().
        if (verifyCodeEditerView != null) {
            verifyCodeEditerView.clearUi();
        }
    }

    @Override
    protected void hide() {
        super.hide();
        // Drops any pending tick so the handler stops changing the button once the window is
        // hidden. The reset below lets the next send start again from 60.
        if (mhandler.hasMessages(VERIFY_CODE)) {
            mhandler.removeMessages(VERIFY_CODE);
        }
        mCountdown = TIMEOUT;
        verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
        verCodeBtn.setEnabled(true);

    }

    @Override
    public String getWindowType() {
        // Returns "MobileRegisterWindow", the simple class name.
        return MobileRegisterWindow.class.getSimpleName();
    }
}
