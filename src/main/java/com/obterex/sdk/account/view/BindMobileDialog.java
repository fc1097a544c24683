/*
 * Lets the user attach a mobile number: type a phone number, request an SMS code, then submit the
 * phone and the code to ObterexAccount.bind. onCreate inflates the layout and fills the annotated
 * view fields, so those fields are null before onCreate. hasSent, mCountdown and mhandler together
 * drive the get-code button. A successful send starts a once-a-second countdown, and
 * checkButtonState restores the button when the countdown ends or whenever either text field
 * changes. The dialog registers itself with ToastUtil so that its messages appear over it.
 */
package com.obterex.sdk.account.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.Utils.SoftKeyBoardListener;
import com.obterex.sdk.account.Utils.ToastUtil;
import com.obterex.sdk.account.views.BaseWindow;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that binds a mobile number to the current account. It requests an SMS code, then calls
 * ObterexAccount.bind with the phone and the code.
 */
public class BindMobileDialog extends Dialog {
    /**
     * 验证码
     */
    @ViewBindId(id = "code_et")
    private ClearEditText verifyCode;
    /**
     * 验证码是否已发送
     */
    private boolean hasSent;
    /**
     * 获取验证码
     */
    @ViewBindId(id = "dd_get_verify")
    private Button verCodeBtn;
    /**
     * getPhone supplies the value checked and sent by both click handlers and by checkButtonState.
     */
    @ViewBindId(id = "dd_enter_phone_et")
    private PhoneEditText phoneField;
    /**
     *  手机完成登录 bt
     */
    @ViewBindId(id = "fp__account_sms_large_login_button")
    private TextView bindBtn;

    @ViewBindId(id = "content_ll")
    private LinearLayout content_ll;
    /**
     * mCountdown equal to TIMEOUT means no countdown is running. checkButtonState leaves the
     * get-code button alone while the value differs.
     */
    private int mCountdown = TIMEOUT;

    /**
     * Countdown length in ticks. The handler ticks once every 1000 ms.
     */
    private static final int TIMEOUT = 60;
    private static final int VERIFY_CODE = 0;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;
    /**
     * Each message lowers mCountdown, shows it on the button and schedules the next tick. Starting
     * from 60, the first tick shows 59 and the sixtieth shows 0. The sixty-first tick finds 0,
     * resets to 60 and calls checkButtonState, so the button comes back about 61 s after the send
     * succeeds. Created at field initialisation, the handler uses the Looper of the thread that
     * builds the dialog.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mCountdown > 0) {
                --mCountdown;
                verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"), mCountdown));
                verCodeBtn.setEnabled(false);
                verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_input_hint_textcolor")));
                mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
            } else {
                mCountdown = TIMEOUT;
                checkButtonState();
            }
            // Returning false lets Handler.handleMessage run too. It is not overridden here, so it
            // does nothing.
            return false;
        }
    });

    public BindMobileDialog(@NonNull Context context) {
        super(context);
    }

    public BindMobileDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BindMobileDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through the current activity rather than the dialog's own
        // context.
        LayoutInflater layoutInflater = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_bind_mobile"), null);
        // Pan mode shifts the window so that the focused field stays visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(view);
        // This fills the @ViewBindId fields from the inflated view. It must come after
        // setContentView and before any field is used below.
        ViewBindUtils.BindAnalyz(this, view);
        // Back dismisses the dialog, but a touch outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mCloseBt.setVisibility(View.VISIBLE);
        mCloseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: empty, 11 characters, then the pattern from
                // ObterexAccount. The login button and checkButtonState use the same order.
                final String phone = phoneField.getPhone();
                // An empty number shows the message for code 2200. A wrong length or a failed
                // pattern match both show the message for -100.
                if (phone.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(2200));
                        }
                    });
                } else if (phone.length() != 11) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                        }
                    });

                } else if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                        }
                    });
                } else {
                    BaseWindow.showLoadingDialog();
                    // The code request goes out with the session's fpid. The button stays usable
                    // until this call succeeds.
                    DDLoginLib.DDSendSignCode(phone, "4", ObterexSession.getInstance().getFpid(), new DDLoginLib.DDPhoneSmsCallback() {
                        @Override
                        public void onSuccess() {
                            // After success, the button is disabled, hasSent lets the bind click
                            // get past its check, and the first countdown tick comes one second
                            // later.
                            BaseWindow.dismissLoadingDialog();
                            verCodeBtn.setEnabled(false);
                            hasSent = true;
                            mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                            ToastUtil.getInstance().toastMessage("验证码已发送");
                        }

                        @Override
                        public void onFail(final String s) {
                            BaseWindow.dismissLoadingDialog();
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().toastMessage(s);
                                }
                            });

                        }
                    });
                }

            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same three phone checks, then requires a sent code, a non-empty code
                // and a code of exactly 4 characters. Only the first failing check shows its
                // message.
                final String phone = phoneField.getPhone();
                final String code = verifyCode.getText().toString();
                if (phone.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(2200));
                        }
                    });
                } else if (phone.length() != 11) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                        }
                    });

                } else if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                        }
                    });
                } else if (!hasSent) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage("请先获取验证码");
                        }
                    });
                } else if (TextUtils.isEmpty(code)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage("请输入短信验证码");
                        }
                    });
                } else if (code.length() != 4) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage("验证码不正确");
                        }
                    });
                } else {
                    // The bind call receives the phone, the code and isLogin "0" in one map.
                    BaseWindow.showLoadingDialog();
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("phone", phone);
                    parameters.put("code", code);
                    parameters.put("isLogin", "0");
                    ObterexAccount.getInstance().bind(ObterexAccountType.Mobile, parameters);
                }

            }
        });

        // After every edit in either field, the button state is recomputed from scratch.
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonState();
            }
        });
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonState();
            }
        });

        // When the keyboard hides, focus is cleared from the phone field if it has it, otherwise
        // from the code field.
        SoftKeyBoardListener.setListener(ContextUtils.getCurrentActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                if (phoneField.hasFocus()){
                    phoneField.clearFocus();
                }else if (verifyCode.hasFocus()){
                    verifyCode.clearFocus();
                }
            }
        });
        // From here on, toasts render in this dialog's window while it shows. ToastUtil holds it
        // weakly and falls back to the activity once it is dismissed.
        ToastUtil.getInstance().setDialog(BindMobileDialog.this);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Only the bind button's background changes here, never whether it is enabled, so the click
     * handler's checks still decide what happens on a tap. For example, a valid phone with code
     * "123" gives the grey background, and "1234" gives the normal one.
     */
    private void checkButtonState() {
        String phone = phoneField.getPhone();
        String code = verifyCode.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone) || TextUtils.isEmpty(code) || code.length() != 4) {
            bindBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_grey_button")));
        } else {
            bindBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_normal_button")));
        }
        // With a valid phone and no countdown running, the get-code button is enabled with green
        // text. It reads "repeat obtain" once a code has been sent, and "obtain" before that.
        if (TextUtils.isEmpty(phone) || phone.length() != 11 || !DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
        } else if (mCountdown == TIMEOUT) {
            if (hasSent) {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_repeat_obtain_ver_code"));
            } else {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
            }
            verCodeBtn.setEnabled(true);
            verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_text_green")));
        }
        // With an invalid phone and no countdown running, the button gets the same text and is
        // also enabled, but with the hint colour. During a countdown, neither branch touches it,
        // so the remaining seconds stay shown.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
        } else if (mCountdown == TIMEOUT) {
            if (hasSent) {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_repeat_obtain_ver_code"));
            } else {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
            }
            verCodeBtn.setEnabled(true);
            verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_input_hint_textcolor")));
        }
    }





}
