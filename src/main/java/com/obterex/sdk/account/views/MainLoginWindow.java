/*
 * Builds and runs the SDK's main login popup: phone-number plus SMS-code login, and a row of
 * buttons for the other account types that come from the SDK's configuration. The constructor dims
 * the host activity, turns the configured type strings into ObterexAccountType lists, lays out the
 * button row, and wires every listener. Typing, the agreement checkbox and the SMS countdown all
 * call checkButtonState, which repaints the login and send-code buttons from the shared fields
 * hasSent, isChecked and mCountdown. Each login attempt ends in ObterexAccount.login, and
 * BiTraceManager records "login_try" and "login_fail" events through one shared properties map.
 */
package com.obterex.sdk.account.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.Utils.SoftKeyBoardListener;
import com.obterex.sdk.account.Utils.ToastUtil;
import com.obterex.sdk.account.view.ClearEditText;
import com.obterex.sdk.account.view.PhoneEditText;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DensityUtil;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BaseWindow whose content view is inflated from the "dd_account_main_login" layout; every
 * resource is looked up by name through ResourceUtils or ResourceLoader against the activity
 * returned by ContextUtils.getCurrentActivity().
 */
public class MainLoginWindow extends BaseWindow {
    private final static String LOG_TAG = MainLoginWindow.class.getSimpleName();
    /**
     * The "what" value of the countdown messages; only one kind of message is posted to mhandler,
     * so the value only needs to be consistent between the send and the handler.
     */
    private static int VERIFY_CODE = 0;
    /**
     * Length of the resend countdown, in one-second ticks; mCountdown == TIMEOUT is also used to
     * mean no countdown is running.
     */
    private static int TIMEOUT = 60;

    @ViewBindId(id = "app_logo")
    private ImageView logo;

    @ViewBindId(id = "app_login_logo")
    private ImageView app_login_logo;

    @ViewBindId(id = "other_scroll")
    private HorizontalScrollView other_scroll;

    @ViewBindId(id = "dd_enter_phone_et")
    private PhoneEditText phoneField;

    @ViewBindId(id = "code_et")
    private ClearEditText verifyCode;

    @ViewBindId(id = "dd_get_verify")
    private Button verCodeBtn;

    @ViewBindId(id = "fp__account_sms_large_login_button")
    private TextView smsLoginBtn;

    @ViewBindId(id = "others_login_ll")
    private LinearLayout others_login_ll;

    @ViewBindId(id = "user_pro")
    private TextView user_pro_tv;

    @ViewBindId(id = "privacy_pro")
    private TextView privacy_pro_tv;

    @ViewBindId(id = "checked_iv")
    private ImageView checked_iv;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;

    /**
     * Seconds left before a new code may be requested; it drops by one per handler tick and is
     * reset to TIMEOUT once it has reached zero.
     */
    private int mCountdown = TIMEOUT;

    /**
     * One map reused for every analytics event; each event path clears it first so keys from an
     * earlier event, such as "error_code", do not leak into the next one.
     */
    private Map<String, String> properties = new HashMap<>();

    /**
     * Account types to show as buttons, in the order the SDK's social type list gives them;
     * strings that match no case are skipped, and a repeated string adds the type twice.
     */
    private List<ObterexAccountType> defaultAccountTypes;
    /**
     * Types that get the "recommend_iv" badge on their button; it is read only to decide that
     * badge's visibility.
     */
    private List<ObterexAccountType> recommendTypes;
    /**
     * Module settings read once in the constructor; only the guest warning dialog reads from it,
     * through the optional "quick_login_warning_tx" object.
     */
    private JSONObject moduleConfig;

    /**
     * Whether the user agreement checkbox is ticked; it starts false, so every login path is
     * blocked by checkPro until the user taps checked_iv.
     */
    private boolean isChecked;
    /**
     * Set after a code has been sent successfully; it is never cleared, so it switches the send
     * button text to the "repeat" label and lets the SMS login move past the "get a code first"
     * check.
     */
    private boolean hasSent;

    /**
     * Drives the resend countdown. Handler(Callback) binds to the Looper of the thread that builds
     * the window, so the ticks and their button updates run on that thread.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Trace with TIMEOUT 60: the first tick shows 59, and so on down to the tick that
            // moves 1 to 0 and still reposts. The next tick finds 0, resets the counter to 60 and
            // calls checkButtonState, which re-enables the button about 61 seconds after the send.
            if (mCountdown > 0) {
                mCountdown--;
                verCodeBtn.setText(String.format(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_count_down"), mCountdown));
                verCodeBtn.setEnabled(false);
                verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_input_hint_textcolor")));
                mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
            } else {
                // Resetting before checkButtonState matters, because that method only touches
                // verCodeBtn while mCountdown equals TIMEOUT.
                mCountdown = TIMEOUT;
                checkButtonState();
            }
            return false;
        }
    });

    /**
     * The inflated root view is handed to BaseWindow with WindowId.MainLogin. The ViewBindId
     * fields are used straight after super returns, so they must already be bound by then.
     */
    public MainLoginWindow() {
        super(((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_main_login"), null)
                , WindowId.MainLogin);

        // Sets the activity window's alpha to 0.4 while this popup shows; the dismiss listener
        // sets it back to 1.0 and onReShow dims it again.
        WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(params);

        // Exactly one of the two logo views is left visible: app_login_logo when the logo flag is
        // off, logo otherwise.
        if (!ObterexAccount.enableShowLogo) {
            logo.setVisibility(View.GONE);
            app_login_logo.setVisibility(View.VISIBLE);
        } else {
            app_login_logo.setVisibility(View.GONE);
        }

        if (ObterexAccount.enableShowClose) {
            mCloseBt.setVisibility(View.VISIBLE);
        }

        // Kept in a field because the guest button's click handler reads it later, long after the
        // constructor has returned.
        moduleConfig =  ObterexAccount.getInstance().getModuleConfig();

        // Maps config strings to types: "guest" becomes Express, and "wechat", "qq", "email" and
        // "taptap" map to the types of the same name. A null or empty list leaves
        // defaultAccountTypes empty, and then initOthersLoginUI adds no buttons.
        defaultAccountTypes = new ArrayList<>();
        List<String> typelist = ObterexSdk.getSocialTypeList();
        if (typelist != null && typelist.size() > 0) {
            for (String type: typelist) {
                switch (type) {
                    case "guest":
                        defaultAccountTypes.add(ObterexAccountType.Express);
                        break;
                    case "wechat":
                        defaultAccountTypes.add(ObterexAccountType.WeChat);
                        break;
                    case "qq":
                        defaultAccountTypes.add(ObterexAccountType.QQ);
                        break;
                    case "email":
                        defaultAccountTypes.add(ObterexAccountType.Email);
                        break;
                    case "taptap":
                        defaultAccountTypes.add(ObterexAccountType.TapTap);
                        break;
                }
            }
        }

        // Built with the same mapping as defaultAccountTypes. It has to be filled before
        // initOthersLoginUI, because the item builders read it to decide the badge.
        recommendTypes = new ArrayList<>();
        List<String> recommendList = ObterexSdk.getRecommendList();
        if (recommendList != null && recommendList.size() > 0) {
            for (String type: recommendList) {
                switch (type) {
                    case "guest":
                        recommendTypes.add(ObterexAccountType.Express);
                        break;
                    case "wechat":
                        recommendTypes.add(ObterexAccountType.WeChat);
                        break;
                    case "qq":
                        recommendTypes.add(ObterexAccountType.QQ);
                        break;
                    case "email":
                        recommendTypes.add(ObterexAccountType.Email);
                        break;
                    case "taptap":
                        recommendTypes.add(ObterexAccountType.TapTap);
                        break;
                }
            }
        }
        // Runs after both type lists exist. It removes all children of others_login_ll first, so a
        // second call rebuilds the row instead of adding to it.
        initOthersLoginUI();

        // Checks are applied in order and the first failure shows a toast: empty phone gives
        // message 2200; a length other than 11, or a number rejected by the mobile pattern, gives
        // message -100. Only a number that passes all three is sent.
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneField.getPhone();
                if (phone.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(2200));
                        }
                    });
                } else {
                    // The length check comes before the pattern check; a 10-digit number is
                    // rejected here even if the pattern would accept it.
                    if (phone.length() != 11) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                            }
                        });
                    } else {
                        if (!DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                                }
                            });
                        } else {
                            // The loading dialog shown here is closed on both onSuccess and
                            // onFail, so a send always ends with it closed.
                            showLoadingDialog();
                            DDLoginLib.DDSendSignCode(phone, "4", "", new DDLoginLib.DDPhoneSmsCallback() {
                                @Override
                                public void onSuccess() {
                                    dismissLoadingDialog();
                                    verCodeBtn.setEnabled(false);
                                    hasSent = true;
                                    // The first tick is posted one second later, while mCountdown
                                    // is still TIMEOUT; the handler takes over from there.
                                    mhandler.sendEmptyMessageDelayed(VERIFY_CODE, 1000);
                                    ToastUtil.getInstance().toastMessage("验证码已发送");
                                }

                                @Override
                                public void onFail(final String message) {
                                    dismissLoadingDialog();
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.getInstance().toastMessage(message);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });

        // Toggles isChecked and swaps the radio image to match; checkButtonState then runs because
        // the login button's colour depends on the agreement.
        checked_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChecked) {
                    checked_iv.setImageResource(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "login_btn_radio_unchecked"));
                } else {
                    checked_iv.setImageResource(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "login_btn_radio_checked"));
                }
                isChecked = !isChecked;
                checkButtonState();
            }
        });

        // Each policy label opens the matching protocol URL from ObterexSdk in a web view dialog.
        user_pro_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), ObterexSdk.USER_SERVER_PROTOCOL_URL);
            }
        });

        privacy_pro_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), ObterexSdk.USER_PRIVACY_PROTOCOL_URL);
            }
        });

        // SMS login. A "login_try" with mode "1" is recorded before any check, and each check that
        // fails records "login_fail" with its own error code, from 10001 (empty phone) to 10006
        // (agreement not ticked).
        smsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                properties.clear();
                properties.put("mode", "1");
                BiTraceManager.getInstance().traceEvent(properties, "login_try");

                final String phone = phoneField.getPhone();
                final String code = verifyCode.getText().toString();
                if (phone.isEmpty()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(2200));
                        }
                    });
                    traceLoginFail("10001", "1");
                } else {
                    // The send-code button splits these into two toasts; here length and pattern
                    // failures share one toast and one error code, 10002.
                    if (phone.length() != 11 || !DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance().toastMessage(DDErrorCode.inquiryErrorMSG(-100));
                            }
                        });
                        traceLoginFail("10002", "1");
                    } else {
                        // hasSent is never reset, so after one successful send this check always
                        // passes. A code typed without a send in this window is refused with error
                        // 10003.
                        if (!hasSent) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().toastMessage("请先获取验证码");
                                }
                            });
                            traceLoginFail("10003", "1");
                        } else {
                            if (TextUtils.isEmpty(code)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance().toastMessage("请输入短信验证码");
                                    }
                                });
                                traceLoginFail("10004", "1");
                            } else {
                                // Only the length of the code is checked here, with four
                                // characters required; whether the code is correct is left to the
                                // login call.
                                if (code.length() != 4) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.getInstance().toastMessage("验证码不正确");
                                        }
                                    });
                                    traceLoginFail("10005", "1");
                                } else {
                                    // checkPro shows its own toast on failure, so this branch only
                                    // records the trace.
                                    if (!checkPro()) {
                                        traceLoginFail("10006", "1");
                                    } else {
                                        showLoadingDialog();
                                        // The login request carries "phone", "code" and "isLogin"
                                        // = "1" for the Mobile account type.
                                        Map<String, String> parameters = new HashMap<>();
                                        parameters.put("phone", phone);
                                        parameters.put("code", code);
                                        parameters.put("isLogin", "1");
                                        ObterexAccount.getInstance().login(ObterexAccountType.Mobile, parameters);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Both text watchers use only afterTextChanged, so checkButtonState sees the final text of
        // each edit.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkButtonState();
            }
        });

        // When the soft keyboard hides, focus is cleared from whichever field holds it, checking
        // the phone field first.
        SoftKeyBoardListener.setListener(ContextUtils.getCurrentActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                if(phoneField.hasFocus()){
                    phoneField.clearFocus();
                } else if(verifyCode.hasFocus()) {
                    verifyCode.clearFocus();
                }
            }
        });

        // Gives the activity window back its full alpha, undoing the 0.4 set in the constructor
        // and in onReShow.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
            }
        });

        // The page-show event is sent with an empty map: the clear removes nothing at this point,
        // because every earlier use of properties is in a listener that has not run yet.
        properties.clear();
        BiTraceManager.getInstance().traceEvent(properties, "login_page_show");
    }

    /**
     * Returns isChecked and, when it is false, shows the "read and agree to the terms" toast as a
     * side effect. Callers that record a failure code do so themselves.
     */
    private boolean checkPro() {
        boolean result = true;
        if (!isChecked) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.getInstance().toastMessage("请阅读并同意相关政策条款");
                }
            });
            result = false;
        }
        return result;
    }

    /**
     * Repaints both buttons from the current input and state. It changes the login button's
     * background only; that button's click listener does its own checks, so the grey style does
     * not block clicks.
     */
    private void checkButtonState () {
        final String phone = phoneField.getPhone();
        final String code = verifyCode.getText().toString();
        // The normal style needs all of these: a non-empty 11-digit phone that matches the mobile
        // pattern, a non-empty 4-character code, and a ticked agreement. Missing any one gives the
        // grey style.
        if (!TextUtils.isEmpty(phone)
                && phone.length() == 11
                && DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)
                && !TextUtils.isEmpty(code)
                && code.length() == 4 && isChecked) {
            smsLoginBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_normal_button")));
        } else {
            smsLoginBtn.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_confirm_grey_button")));
        }
        // The send-code button is changed only while no countdown is running. Both branches enable
        // it and set its text from hasSent, so with an invalid phone it stays clickable and the
        // click shows the error toast. Only the text colour differs: green for a valid phone, hint
        // colour otherwise.
        if (!TextUtils.isEmpty(phone)
                && phone.length() == 11
                && DeviceUtils.isChinaPhoneLegal(ObterexAccount.getInstance().getMobilePartten(), phone)
                && mCountdown == TIMEOUT) {
            if (hasSent) {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_repeat_obtain_ver_code"));
            } else {
                verCodeBtn.setText(ResourceLoader.getResString(ContextUtils.getCurrentActivity(), "dd_obtain_ver_code"));
            }
            verCodeBtn.setEnabled(true);
            verCodeBtn.setTextColor(ContextUtils.getCurrentActivity().getResources().getColor(ResourceUtils.getColorId(ContextUtils.getCurrentActivity(), "fp__account_common_text_green")));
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

    /**
     * Lays out the other-login row, with sizes in dp. One type gives a 113x30 large button; two
     * give two 113x30 buttons with a 19dp gap and 18dp side padding. Three give three 90x30
     * buttons with 3dp gaps. Four or more types use the small icon style.
     */
    private void initOthersLoginUI() {
        others_login_ll.removeAllViews();
        int size = defaultAccountTypes.size();
        if (size > 0) {
            int itemWidth = 0;
            int itemHeight = 0;
            int margin = 0;
            int spaceWidth = 0;
            boolean showLarge = false;
            // For 4 and 5 types, itemWidth and itemHeight stay 0 and showLarge stays false. That
            // is harmless, because the small item builder fixes its own 33dp size and ignores
            // these values.
            switch (size) {
                case 1:
                    itemWidth = 113;
                    itemHeight = 30;
                    margin = 0;
                    showLarge = true;
                    break;
                case 2:
                    itemWidth = 113;
                    itemHeight = 30;
                    margin = 18;
                    showLarge = true;
                    spaceWidth = 19;
                    break;
                case 3:
                    itemWidth = 90;
                    itemHeight = 30;
                    margin = 0;
                    showLarge = true;
                    spaceWidth = 3;
                    break;
                case 4:
                    margin = 27;
                    spaceWidth = 28;
                    break;
                case 5:
                    spaceWidth = 25;
                    break;
                default:
                    itemWidth = 33;
                    itemHeight = 33;
                    showLarge = false;
                    spaceWidth = 25;
                    break;
            }
            for (int i=0; i<defaultAccountTypes.size(); i++) {
                ObterexAccountType type = defaultAccountTypes.get(i);
                // A spacer follows every item except the last, and a lone item gets none.
                boolean addSpace = (size == 1 || i == size-1) ? false : true;
                // With six or more types, items 0 to 3 are added, each with a spacer, giving 8
                // children. The "more" button then becomes child 9 at index 8, and the loop stops.
                // The "more" click handler relies on exactly this count.
                if (i == 4 && size > 5) {
                    View view = getSmallItemView(null, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_more_button"));
                    others_login_ll.addView(view);
                    others_login_ll.requestLayout();
                    break;
                } else {
                    addItem(type, showLarge, addSpace, itemWidth, itemHeight, margin, spaceWidth);
                }
            }
        }
    }

    /**
     * Builds one button for the type and appends it, plus an optional spacer, to others_login_ll.
     * A type with no branch here produces no view, so nothing is added for it.
     */
    private void addItem(ObterexAccountType type, boolean showLarge, boolean addSpace, int itemWidth, int itemHeight, int margin, int spaceWidth) {
        View view = null;
        if (ObterexAccountType.Email == type) {
            if (showLarge) {
                // The large image variant depends on the total number of types: more than 2 uses
                // the "_4_" drawable, otherwise "_3_". For example, three types give "_4_" buttons
                // at 90x30dp.
                view = getLargeItemView(type, itemWidth, itemHeight, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), (defaultAccountTypes.size() > 2 ? "dd__account_email_login_4_button" : "dd__account_email_login_3_button")));
            } else {
                view = getSmallItemView(type, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_email_button"));
            }
        } else if (ObterexAccountType.QQ == type) {
            if (showLarge) {
                view = getLargeItemView(type, itemWidth, itemHeight, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), (defaultAccountTypes.size() > 2 ? "dd__account_qq_login_4_button" : "dd__account_qq_login_3_button")));
            } else {
                view = getSmallItemView(type, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_qq_button"));
            }
        } else if (ObterexAccountType.Express == type) {
            if (showLarge) {
                view = getLargeItemView(type, itemWidth, itemHeight, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), (defaultAccountTypes.size() > 2 ? "dd__account_guest_login_4_button" : "dd__account_guest_login_3_button")));
            } else {
                view = getSmallItemView(type, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_guest_button"));
            }
        } else if (ObterexAccountType.WeChat == type) {
            if (showLarge) {
                view = getLargeItemView(type, itemWidth, itemHeight, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), (defaultAccountTypes.size() > 2 ? "dd__account_wechat_login_4_button" : "dd__account_wechat_login_3_button")));
            } else {
                view = getSmallItemView(type, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_wx_button"));
            }
        } else if (ObterexAccountType.TapTap == type) {
            if (showLarge) {
                view = getLargeItemView(type, itemWidth, itemHeight, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), (defaultAccountTypes.size() > 2 ? "dd__account_taptap_login_4_button" : "dd__account_taptap_login_3_button")));
            } else {
                view = getSmallItemView(type, ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_taptap_button"));
            }
        }

        if (view != null) {
            // Padding is reset on every add with the same values for one layout. The horizontal
            // padding equals the margin on both sides, and large buttons get 5dp at the bottom.
            others_login_ll.setPadding(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), margin), 0, DensityUtil.dip2px(ContextUtils.getCurrentActivity(), margin), (showLarge ? DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 5) : 0));
            others_login_ll.addView(view);

            if (addSpace) {
                View space = new View(ContextUtils.getCurrentActivity());
                // The spacer is spaceWidth dp wide and 1px high, so it only adds horizontal
                // distance between buttons.
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), spaceWidth), 1);
                space.setLayoutParams(spaceParams);
                others_login_ll.addView(space);
            }
            others_login_ll.requestLayout();
        }
    }

    /**
     * Inflates the large item layout, shows the badge when the type is recommended, and sizes the
     * text view to width by height dp. The background drawable id is passed to setClickListeners,
     * which uses it to decide the login type.
     */
    private View getLargeItemView (final ObterexAccountType type, int width, int height, int background) {
        Drawable normalDrawable = ContextUtils.getCurrentActivity().getResources().getDrawable(background);
        View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_other_login_large"), null);
        ImageView recommend_iv = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "recommend_iv"));
        if (recommendTypes.contains(type)) {
            recommend_iv.setVisibility(View.VISIBLE);
        }

        TextView login_text_tv = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "login_text_tv"));
        login_text_tv.setBackground(normalDrawable);
        setClickListeners(background, login_text_tv);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), width), DensityUtil.dip2px(ContextUtils.getCurrentActivity(), height));
        login_text_tv.setLayoutParams(params);
        return view;
    }

    /**
     * Inflates the small item layout with a 33dp square icon and a 10dp top margin. The type may
     * be null, as it is for the "more" button; the null check keeps that button without a badge.
     */
    private View getSmallItemView (ObterexAccountType type, int drawable) {
        View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_account_other_login_small"), null);
        ImageView recommend = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "recommend_iv"));
        if (type != null && recommendTypes.contains(type)) {
            recommend.setVisibility(View.VISIBLE);
        }
        ImageView imageView = view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "login_other_iv"));
        imageView.setBackground(ContextUtils.getCurrentActivity().getResources().getDrawable(drawable));
        setClickListeners(drawable, imageView);

        int height = DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 33);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
        params.topMargin = DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 10);
        imageView.setLayoutParams(params);
        return view;
    }

    /**
     * Each branch compares the captured drawable id with ids looked up by name at click time, so a
     * click resolves to the first group whose name matches.
     */
    private void setClickListeners(final int drawable, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login type is taken from the drawable id bound to the view, not from a
                // ObterexAccountType. Each type has three drawables: small icon, large "_3_" and
                // large "_4_". All three must be listed here, or that button will do nothing.
                if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_more_button")) {
                    // Expands only from the collapsed state of six or more types, which has
                    // exactly 9 children with "more" at index 8. It removes that button and
                    // appends the types from index 4 onwards as small icons. With six types this
                    // gives 8 + 2 + 1 = 11 children.
                    if (others_login_ll.getChildCount() == 9) {
                        others_login_ll.removeViewAt(8);
                        for (int i=4; i<defaultAccountTypes.size(); i++) {
                            addItem(defaultAccountTypes.get(i), false, (i != defaultAccountTypes.size()-1), 33, 33, 0, 25);
                        }
                        // Gravity 0 removes any gravity the row had. The cast assumes
                        // others_login_ll sits inside a FrameLayout and other_scroll inside a
                        // LinearLayout.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) others_login_ll.getLayoutParams();
                        params.gravity = 0;
                        others_login_ll.setLayoutParams(params);

                        LinearLayout.LayoutParams paramsParent = (LinearLayout.LayoutParams) other_scroll.getLayoutParams();
                        paramsParent.setMargins(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 20), DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 4), DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 20), DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 12));
                        paramsParent.width = DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 270);
                        other_scroll.setLayoutParams(paramsParent);
                        // Posted so the scroll to 29dp runs after the new children have been laid
                        // out; scrolling right away would use the old, shorter width.
                        other_scroll.post(new Runnable() {
                            @Override
                            public void run() {
                                other_scroll.scrollTo(DensityUtil.dip2px(ContextUtils.getCurrentActivity(), 29), 0);
                            }
                        });
                    }
                } else {
                    // Email calls login as soon as the agreement is ticked, without showing the
                    // loading dialog.
                    if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_email_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_email_login_3_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_email_login_4_button")) {
                        if (checkPro()) {
                            ObterexAccount.getInstance().login(ObterexAccountType.Email);
                        }
                    } else if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_qq_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_qq_login_3_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_qq_login_4_button")) {
                        // QQ, WeChat and TapTap follow one pattern: log in behind a loading dialog
                        // if the agreement is ticked, otherwise record 10006. Their modes are "4",
                        // "3" and "7".
                        if (checkPro()) {
                            showLoadingDialog();
                            ObterexAccount.getInstance().login(ObterexAccountType.QQ);
                        } else {
                            traceLoginFail("10006", "4");
                        }
                        // This "login_try" is recorded after either outcome, so a refused attempt
                        // produces "login_fail" followed by "login_try".
                        properties.clear();
                        properties.put("mode", "4");
                        BiTraceManager.getInstance().traceEvent(properties, "login_try");
                    } else if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_wx_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_wechat_login_3_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_wechat_login_4_button")) {
                        if (checkPro()) {
                            showLoadingDialog();
                            ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
                        } else {
                            traceLoginFail("10006", "3");
                        }
                        properties.clear();
                        properties.put("mode", "3");
                        BiTraceManager.getInstance().traceEvent(properties, "login_try");
                    } else if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_taptap_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_taptap_login_3_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_taptap_login_4_button")) {
                        if (checkPro()) {
                            showLoadingDialog();
                            ObterexAccount.getInstance().login(ObterexAccountType.TapTap);
                        } else {
                            traceLoginFail("10006", "7");
                        }
                        properties.clear();
                        properties.put("mode", "7");
                        BiTraceManager.getInstance().traceEvent(properties, "login_try");
                    } else if (drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_guest_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_guest_login_3_button")
                            || drawable == ResourceUtils.getDrawableId(ContextUtils.getCurrentActivity(), "dd__account_guest_login_4_button")) {
                        // Guest login goes through a confirmation dialog first. Its mode is "2",
                        // and "login_try" is recorded only when the dialog is shown.
                        if (!checkPro()) {
                            traceLoginFail("10006", "2");
                        } else {
                            View dialog_view = LayoutInflater.from(ContextUtils.getCurrentActivity()).inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_guest_warn_dialog"), null);
                            TextView cancel = dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "cancel"));
                            TextView quickLogin = dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "quick_login"));
                            TextView warningTx = dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "warning_tx"));
                            // Optional override of the dialog's warning text: an object with
                            // "is_html" and "data". If either key is missing or has the wrong
                            // type, the JSONException is printed and the layout's own text stays.
                            if (moduleConfig.has("quick_login_warning_tx")) {
                                try {
                                    JSONObject warning = moduleConfig.getJSONObject("quick_login_warning_tx");
                                    boolean isHtml = warning.getBoolean("is_html");
                                    String data = warning.getString("data");
                                    if (isHtml) {
                                        warningTx.setText(Html.fromHtml(data));
                                    } else {
                                        // Plain text may carry literal backslash-n pairs, which
                                        // become real line breaks; "a\\nb" shows as two lines.
                                        warningTx.setText(data.replace("\\n","\n"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new Dialog is built on each click, using the full-screen style and
                            // the popup animation, then centred and sized to its content.
                            final Dialog dialog = new Dialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
                            dialog.setContentView(dialog_view);
                            dialog.getWindow().setWindowAnimations(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));
                            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Touching outside does not close the dialog, so it ends only through
                            // cancel or quick login, and each of those has its own handling.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // Cancelling records "login_fail" with 10007 and mode "2".
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    traceLoginFail("10007", "2");
                                }
                            });
                            // Quick login shows the loading dialog, starts the Express login, then
                            // closes the warning dialog.
                            quickLogin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoadingDialog();
                                    ObterexAccount.getInstance().login(ObterexAccountType.Express);
                                    dialog.dismiss();
                                }
                            });
                            properties.clear();
                            properties.put("mode", "2");
                            BiTraceManager.getInstance().traceEvent(properties, "login_try");
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the simple class name, "MainLoginWindow".
     */
    @Override
    public String getWindowType() {
        return MainLoginWindow.class.getSimpleName();
    }

    @Override
    protected void hide()
    {
        super.hide();
    }

    @Override
    protected void windowFinish()
    {

    }

    /**
     * Dims the activity to 0.4 again when the window comes back, because dismissing it had
     * restored the alpha to 1.0.
     */
    @Override
    public void onReShow() {
        WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        params.alpha = 0.4f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
    }

    /**
     * Records "login_fail" with the given error code and login mode. It clears the shared map
     * first, so only those two keys are sent.
     */
    private void traceLoginFail(String code, String mode) {
        properties.clear();
        properties.put("mode", mode);
        properties.put("error_code", code);
        BiTraceManager.getInstance().traceEvent(properties, "login_fail");
    }
}
