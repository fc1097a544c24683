/*
 * Runs the verification-code step of registration. The user types a phone number, or in email mode
 * the window uses the email saved in WindowManager, then requests a code, types it and submits it.
 * Requesting a code calls DDLoginLib.DDSendSignCode and, on success, starts a one-second Handler
 * countdown that keeps the request button disabled; hide() cancels that countdown and resets the
 * button. Submitting checks the account and the code, asks DDLoginLib.DDMobileCheckVerifyCodeApi
 * for a token, and passes the stored email, the password and the token to ObterexAccount.register.
 * The mode comes from local storage, and the submit logic depends on WindowManager's
 * ModifySecreteType; both are read once in the constructor.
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
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class VerifyCodeWindow extends BaseWindow {
    @ViewBindId(id="dd_enter_phone_et")
    private EditText phoneField;

    @ViewBindId(id="dd_ly")
    private VerifyCodeEditerView verifyCodeEditerView;

    @ViewBindId(id = "dd_get_verify")
    private Button verCodeBtn;

    /**
     * Number of seconds the countdown shows; mCountdown goes back to this value after each full
     * run and in hide().
     */
    private static int TIMEOUT = 60;
    private int mCountdown = TIMEOUT;
    @ViewBindId(id = "fp__account_register_button")
    private Button registerBtn;

    // 回退按钮
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;

    // 关闭按钮
    @ViewBindId(id="com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;

    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;


    /**
     * Used only in phone mode; email mode (verifyType 2) uses SEND_CODE_TO_EMAIL instead, both
     * when sending the code and when checking it.
     */
    private DDLoginLib.SmsType smsType = DDLoginLib.SmsType.REGISTER_EMAIL;
    /**
     * 1 means phone mode and 2 means email mode; the constructor overwrites it from local storage,
     * with 1 as the default.
     */
    private int verifyType = 1;
    /**
     * Message code for countdown ticks, used both to schedule them here and to cancel them in
     * hide().
     */
    private static int VERIFY_CODE = 0;
    /**
     * The Handler binds to the looper of the thread that constructs the window, and every tick
     * runs there. Each message lowers mCountdown by one and schedules the next tick a second
     * later, so a run that starts from 60 shows 59 down to 0. On the next tick, with the count
     * already at 0, it restores the button text, enables the button and resets the count.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mCountdown > 0) {
                mCountdown--;
                verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"), mCountdown));
                verCodeBtn.setEnabled(false);
                mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
            } else {
                mCountdown = TIMEOUT;
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
                verCodeBtn.setEnabled(true);
            }
            // Returning false also hands the message to Handler.handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }
    });

    /**
     * Static because it runs inside the super(...) argument, before any instance field exists; it
     * inflates the layout from the current activity with no parent.
     */
    private static View inflateView() {
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(context, "dd_phone_verify_code"), null);
    }

    public VerifyCodeWindow() {
        super(inflateView(), WindowId.PhoneVerifyCode);
        // Final so that the click and request callbacks below can use it for their toasts.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Binding has to come before any annotated field is used, because the lines below read
        // mBackBt, registerBtn, phoneField and mTitle right away.
        ViewBindUtils.BindAnalyz(this, view);
        // Read once here, so later changes to the manager's type never reach the submit handler,
        // which switches on this captured value.
        final WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
        mBackBt.setVisibility(View.VISIBLE);
        // Clearing the transformation method removes any all-caps styling the theme applies to the
        // button text.
        registerBtn.setTransformationMethod(null);
        // Email mode hides the phone input and shows a title instead, because the recipient comes
        // from the stored registration data rather than from what the user types.
        verifyType = LocalStorageUtils.retrieveInteger("email_register_verify_type", 1);
        if (verifyType == 2) {
            phoneField.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText("请输入验证码");

        } else {
            phoneField.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
            phoneField.setText("");
        }

        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneField.getText().toString();
                showLoadingDialog();

                // 获取注册的邮箱和密码
                String[] info = WindowManager.getInstance().getEmailRegister();
                String recipient = phone;
                // In email mode the typed phone text is ignored, and the code goes to entry 0 of
                // the stored registration array, which is the email.
                if (verifyType == 2) {
                    recipient = info[0];
                }
                final String finalRecipient = recipient;

                // A failure comes back through onFail as a message string, which is shown as a
                // toast.
                DDLoginLib.DDSendSignCode(recipient, verifyType == 2 ? DDLoginLib.SmsType.SEND_CODE_TO_EMAIL : smsType, new DDLoginLib.DDPhoneSmsCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoadingDialog();
                        verCodeBtn.setEnabled(false);
                        verifyCodeEditerView.setForcuse();
                        // The first countdown tick comes one second later; disabling the button
                        // right away keeps it from being pressed again in that gap.
                        mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                        if (verifyType == 2) {
                            Toast.makeText(applicationContext, String.format("验证码以发送到您的邮箱{%s}，请查收", finalRecipient), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(applicationContext, String.format("短信验证码以发送到您的手机{%s}，请查收。", finalRecipient), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(final String s) {
                        dismissLoadingDialog();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });

        // Submit acts only when the captured type is EMAIL_REGISTER, and any other type makes the
        // click do nothing. Each failed check shows a toast and breaks out of the switch, so no
        // request is sent.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String ver = verifyCodeEditerView.getVerifyCode();
                switch (type) {
                    case EMAIL_REGISTER:
                        String account = phoneField.getText().toString();

                        // 获取注册的邮箱和密码
                        final String[] info = WindowManager.getInstance().getEmailRegister();
                        // Email mode only checks that a stored email exists. Phone mode checks
                        // that the typed number is non-empty and then that it matches the mobile
                        // pattern, in that order.
                        if (verifyType == 2) {
                            account = info[0];
                            if (TextUtils.isEmpty(account)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-104), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            }
                        } else {
                            if (TextUtils.isEmpty(account)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            }
                            // Phone mode only: the number must match the pattern from
                            // ObterexAccount.
                            if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), account)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-100), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            }
                        }
                        // The code is checked after the account, so an empty account reports its
                        // own error first.
                        if (TextUtils.isEmpty(ver)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(-101), Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                        showLoadingDialog();
                        // Every path through both callbacks dismisses the loading dialog shown
                        // just above.
                        DDLoginLib.DDMobileCheckVerifyCodeApi(account, ver, verifyType == 2 ? DDLoginLib.SmsType.SEND_CODE_TO_EMAIL : smsType, "", new DDLoginLib.DDPhoneCheckCodeCallback() {
                            @Override
                            public void onSuccess(final String token) {
                                dismissLoadingDialog();
                                if (!TextUtils.isEmpty(token)) {
                                    // Registration always uses stored entries 0 and 1, the email
                                    // and the password, even in phone mode, and passes the token
                                    // returned by the check along with them.
                                    ObterexAccount.getInstance().register(info[0], info[1], token);
                                } else {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            Toast.makeText(applicationContext, "验证码无效，请返回上一操作获取新验证码", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(final String s) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                        Toast.makeText(applicationContext, s, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                        // The input is cleared as soon as the request is sent, without waiting for
                        // its result, so a rejected code has to be typed again.
                        if (verifyCodeEditerView != null) {
                            verifyCodeEditerView.clearUi();
                        }
                        break;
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
        // Clears any code already typed when the window is finished.
        if (verifyCodeEditerView != null) verifyCodeEditerView.clearUi();
    }

    /**
     * Static, so it works without a window instance. clearWindows posts its work to the main
     * thread, so the windows are removed shortly after this method returns.
     */
    public static void loginend() {
        dismissLoadingDialog();
        WindowManager.getInstance().clearWindows();
    }

    @Override
    protected void hide() {
        // Removing pending ticks stops the handler from updating a hidden button, and the reset
        // makes the next showing start with an enabled button and a full count.
        super.hide();
        if (mhandler.hasMessages(VERIFY_CODE))
            mhandler.removeMessages(VERIFY_CODE);
        mCountdown = TIMEOUT;
        verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
        verCodeBtn.setEnabled(true);
    }

    @Override
    public String getWindowType() {
        return VerifyCodeWindow.class.getSimpleName();
    }
}
