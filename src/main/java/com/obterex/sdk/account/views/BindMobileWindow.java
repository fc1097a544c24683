/*
 * Screen for binding a mobile number: the user enters a phone, requests an SMS code through
 * DDLoginLib.DDSendSignCode, then submits the phone and code to ObterexAccount.bind. Sending a
 * code starts a Handler-driven countdown that disables the code button; when it ends, the count
 * returns to TIMEOUT and checkButtonState restores the button. checkButtonState also runs on every
 * edit of either field, recoloring the bind button and relabeling the code button. hasSent and
 * mCountdown are shared between the click handlers, the Handler and checkButtonState.
 */
package com.obterex.sdk.account.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obterex.sdk.account.view.ClearEditText;
import com.obterex.sdk.account.view.PhoneEditText;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 绑定手机
 * <p/>
 */
public class BindMobileWindow extends BaseWindow {

    private static final int VERIFY_CODE = 0;       // 获取验证码
    private static final int TIMEOUT = 60;   // 倒计时60秒
    /**
     * Equals TIMEOUT exactly when no countdown is running; checkButtonState leaves the code button
     * alone otherwise.
     */
    private int mCountdown = TIMEOUT;
    /**
     * Set on the first successful send and never cleared; binding is refused until then, and it
     * switches the code button to its "again" label.
     */
    private boolean hasSent;  // 是否已经发送了验证码

    /**
     * 布局
     */
    @ViewBindId(id = "content_ll")
    private LinearLayout content_ll;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;
    @ViewBindId(id = "dd_get_verify")
    private Button verCodeBtn;  // 验证码
    @ViewBindId(id = "dd_enter_phone_et")
    private PhoneEditText phoneField;  // 手机号
    @ViewBindId(id = "code_et")
    private ClearEditText verifyCode;   //验证码
    @ViewBindId(id = "fp__account_sms_large_login_button")
    private TextView bindBtn;   //下一步(绑定)

    /**
     * Each message lowers the count, shows it and posts the next one a second later. Trace from
     * 60: the messages show 59 down to 0, and one more message finds 0, resets to 60 and calls
     * checkButtonState, about 61 seconds in all.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 倒计时
            if (mCountdown > 0) {
                mCountdown--;
                // Formats the dd_count_down resource string with the remaining seconds.
                verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"), mCountdown));
                verCodeBtn.setEnabled(false);
                verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_input_hint_textcolor")));

                mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
            } else {
                mCountdown = TIMEOUT;
                checkButtonState();
            }

            return false;
        }
    });

    /**
     * Inflated with a null parent and then sized to fill the screen.
     */
    public BindMobileWindow() {
        super(((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_bind_mobile"), null), WindowId.BindPhone);

        // set content size
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The close button is always shown on this screen.
        mCloseBt.setVisibility(View.VISIBLE);

        /**
         * 发送验证码
         */
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (empty, length 11, matches the account's mobile pattern),
                // and the first failing check shows a toast and sends nothing.
                final String phone = phoneField.getPhone();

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
                    // Shown before the request; both callbacks dismiss it.
                    BaseWindow.showLoadingDialog();
                    DDLoginLib.DDSendSignCode(phone, "4", ObterexSession.getInstance().getFpid(), new DDLoginLib.DDPhoneSmsCallback() {
                        @Override
                        public void onSuccess() {
                            BaseWindow.dismissLoadingDialog();
                            // The button is disabled at once, and the first countdown message only
                            // arrives after one second, so the code cannot be requested twice in
                            // between.
                            verCodeBtn.setEnabled(false);
                            hasSent = true;
                            mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);

                            ToastUtil.getInstance().toastMessage("验证码已发送");
                        }

                        @Override
                        public void onFail(final String s) {
                            BaseWindow.dismissLoadingDialog();

                            // The failure message from the library is shown as a toast on the UI
                            // thread.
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

        /**
         * 绑定
         */
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same phone checks as for sending, then a code must have been sent and the typed
                // code must be exactly 4 characters long.
                String phone = phoneField.getPhone();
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
                } else if (hasSent != true) {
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
                    // Shown before binding; nothing in this listener dismisses it.
                    BaseWindow.showLoadingDialog();

                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("phone", phone);
                    parameters.put("code", code);
                    parameters.put("isLogin", "0");

                    ObterexAccount.getInstance().bind(ObterexAccountType.Mobile, parameters);
                }
            }
        });

        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit of the code field re-evaluates both buttons.
                checkButtonState();
            }
        });

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonState();
            }
        });


        // 键盘收起时清除输入框焦点
        SoftKeyBoardListener.setListener(ContextUtils.getCurrentActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow() {
            }

            @Override
            public void keyBoardHide() {
                // When the keyboard closes, focus is cleared from whichever field holds it, with
                // the phone field checked first.
                if (phoneField.hasFocus()) {
                    phoneField.clearFocus();
                } else if (verifyCode.hasFocus()) {
                    verifyCode.clearFocus();
                }
            }
        });
    }

    @Override
    public String getWindowType() {
        return BindMobileWindow.class.getSimpleName();
    }

    @Override
    protected void hide() {
        super.hide();
    }

    /**
     * No cleanup is needed when the base class finishes this window.
     */
    @Override
    protected void windowFinish() {

    }

    @Override
    public void reload() {
        super.reload();
        // Called from showAtLocation through reload, so the pan mode is applied on every show.
        ContextUtils.getCurrentActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  //键盘弹出时平移窗口
    }

    private void checkButtonState() {
        // Makes two independent decisions: the bind button's background, then the code button's
        // state.
        String phone = phoneField.getPhone();
        String code = verifyCode.getText().toString();
        // Example: an 11-digit number matching the pattern with code "1234" gives the normal
        // background; code "123" or an empty phone gives the grey one.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)
                && !TextUtils.isEmpty(code) && code.length() == 4) {
            bindBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_normal_button")));
        } else {
            bindBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_grey_button")));
        }

        // Only when no countdown is running: a valid phone gives an enabled code button with green
        // text.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11 && DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone) && mCountdown == TIMEOUT) {
            if (hasSent) {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_repeat_obtain_ver_code"));
            } else {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
            }
            verCodeBtn.setEnabled(true);
            verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_text_green")));
        } else {
            // With an invalid phone the code button is still enabled but uses the hint color;
            // during a countdown nothing is changed, so the Handler keeps control of the button.
            if (mCountdown == TIMEOUT) {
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
}
