/*
 * Collects a new password twice in a popup window, checks it locally, and then submits it to the
 * phone login library in one of three modes taken from the shared WindowManager's modify-secret
 * type: phone registration, phone password reset, or binding a phone to a quick account. The phone
 * data is read from WindowManager's getEmailRegister array when the button is pressed. On success,
 * each mode shows a centered result popup whose confirm button runs a follow-up action and then
 * closes this window. On failure, each mode shows toasts on the UI thread. The static loginend
 * method lets other code close every window after a phone-registration login.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.NetWorkUtil;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDLoginLib;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;

public class SetMobilePasswordWindow extends BaseWindow {

    /**
     * Both entries must reach this length; for example "abc12" (5 characters) is rejected and
     * "abc123" passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;


    @ViewBindId(id = "dd_account_new_password_field")
    private EditText newPasswordField;
    @ViewBindId(id = "dd_account_re_enter_new_password_field")
    private EditText confirmPasswordField;
    @ViewBindId(id = "dd_account_change_password_button")
    private Button changePasswordBtn;
    @ViewBindId(id = "dd_account_mobile_ly")
    private LinearLayout mobilely;
    /**
     * Refilled from WindowManager on every submit; only elements 0 and 2 are read, and element 2
     * is sent in every mode.
     */
    private String[] phoneinfo;

    //// 初始化
    private static View inflateView() {
        // Needs a current Activity. getBaseContext() runs before the window is built.
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater mLiInflater = (LayoutInflater) activity
                .getBaseContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The layout is looked up by name through ResourceUtils against the current Activity, so
        // that Activity must expose the layout.
        return mLiInflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_set_mobile_password"), null);
    }

    public SetMobilePasswordWindow() {
        // The view must be inflated by a static helper because it is passed to the superclass
        // constructor before any instance member exists.
        super(inflateView(), WindowId.MobileSetPassword);
        final Context context = ContextUtils.getCurrentActivity();
        final Context applicationContext = context.getApplicationContext();
        // The mode is read once here and captured by the click handler, so changing the
        // WindowManager type after this window is built does not change what this window submits.
        WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
        // A focusable PopupWindow is needed for its EditText fields to take keyboard input.
        this.setBackgroundDrawable(null);
        this.setFocusable(true);
        // Both fields start empty.
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        initedTitleBar();
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordField.getText().toString();
                String confiredPassword = confirmPasswordField.getText().toString();
                // Checks run in this order: empty, then too short, then mismatch; for example
                // "abc123" and "abc124" pass the first two checks and fail the third.
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confiredPassword)) {
                    // The toast is posted through ThreadUtils so that it is shown on the UI
                    // thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, "请输入密码", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                if (newPassword.length() < MIN_PASSWORD_LEN || confiredPassword.length() < MIN_PASSWORD_LEN) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, ResourceUtils.getString(applicationContext, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The comparison uses String.equals, so it is exact and case-sensitive.
                if (confiredPassword.isEmpty() || !confiredPassword.equals(newPassword)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext, ResourceUtils.getString(applicationContext, "fp__account_error_password_not_match"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The loading dialog goes up before the phone data is read; if that data is null,
                // the dialog is taken down and this window closes without sending any request.
                showLoadingDialog();
                phoneinfo = WindowManager.getInstance().getEmailRegister();
                if(phoneinfo==null){
                    dismissLoadingDialog();
                    dismiss();
                    return;
                }
                // Only these three modes send a request; the callbacks below each dismiss the
                // loading dialog first.
                switch (type){
                    case PHONE_REGISTER:
                        // 手机注册，利用接口完成注册过程
                        DDLoginLib.DDMobileRegisterApi(applicationContext, phoneinfo[2], phoneinfo[0], newPassword,"",new DDLoginLib.DDPhoneRegisterCallback() {
                            @Override
                            public void onSuccess(final String mobile, final String password, final String userid, String msg) {
                                dismissLoadingDialog();
                                // The text shows the mobile number and password returned by the
                                // callback, not the values typed in the fields.
                                String msgTx = String.format("注册成功，手机号：%s，密码：%s，请妥善保管。",mobile,password);
                                // When the result popup is confirmed, the new account logs in with
                                // the returned credentials under the keys "phone" and "password",
                                // and then this window closes.
                                showResultWindow(applicationContext, new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String,String> params = new HashMap<String,String>();
                                        params.put("phone", mobile);
                                        params.put("password", password);
                                        ObterexAccount.getInstance().login(ObterexAccountType.Mobile, params);
                                        dismiss();
                                    }
                                },msgTx);
                            }
                            @Override
                            public void onFail(final String msg) {
                                dismissLoadingDialog();
                                // When offline, the network-error toast is shown and the server
                                // message is then shown as well; the reset case below shows only
                                // one of the two.
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!NetWorkUtil.isNetworkConnected()){
                                            Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed, Toast.LENGTH_LONG).show();
                                        }
                                        Toast.makeText(ContextUtils.getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        break;
                    case PHONE_MODIFY:
                        // 修改密码
                        DDLoginLib.DDMobileResetPwCodeApi(newPassword, newPassword, phoneinfo[2], new DDLoginLib.DDPhoneSmsCallback() {
                            @Override
                            public void onSuccess() {
                                dismissLoadingDialog();
                                // The current Activity is passed here, while the other modes pass
                                // the application context; showResultWindow uses this argument
                                // only for resource lookups and inflates from the current Activity
                                // either way.
                                final Activity activity = ContextUtils.getCurrentActivity();
                                showResultWindow(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        // WindowId.MainLogin goes to clearExceptedWindow before
                                        // this window closes.
                                        WindowManager.getInstance().clearExceptedWindow(WindowId.MainLogin);
                                        dismiss();
                                    }
                                }, "密码修改成功");
                            }

                            @Override
                            public void onFail(final String msg) {
                                dismissLoadingDialog();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!NetWorkUtil.isNetworkConnected()){
                                            Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed, Toast.LENGTH_LONG).show();
                                        }else {
                                            Toast.makeText(ContextUtils.getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case QUICK_BINDING:
                        // 快速绑定。
                        DDLoginLib.DDMobileRegisterApi(applicationContext, phoneinfo[2], phoneinfo[0], newPassword, ObterexSession.getInstance().getFpid(),new DDLoginLib.DDPhoneRegisterCallback() {

                            @Override
                            public void onSuccess(final String mobile, final String password, final String userid, String msg) {
                                dismissLoadingDialog();
                                // The session stores and saves the mobile number before the result
                                // popup appears, so the number is kept even if the popup is never
                                // confirmed.
                                ObterexAccount.getInstance().getSession().setMobile(mobile);
                                ObterexAccount.getInstance().getSession().save();
                                String msgTx = String.format("绑定成功，手机号：%s，密码：%s，请妥善保管。",mobile,password);
                                showResultWindow(applicationContext, new Runnable() {
                                    @Override
                                    public void run() {
                                        // On confirm, clearExceptedWindow is called with the
                                        // user-center id, social info is bound, and this window
                                        // closes.
                                        WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                                        ObterexAccount.getInstance().bindSocialInfo();
                                        dismiss();
                                    }
                                },msgTx);

                            }

                            @Override
                            public void onFail(final String msg) {
                                dismissLoadingDialog();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!NetWorkUtil.isNetworkConnected()){
                                            Toast.makeText(ContextUtils.getCurrentActivity(), ObterexError.NetWorkUnuseed, Toast.LENGTH_LONG).show();
                                        }
                                        Toast.makeText(ContextUtils.getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Builds a non-focusable, centered PopupWindow that is two thirds of the display width (a 1080
     * px wide display gives 720 px). While the popup is up, the Activity window is dimmed to alpha
     * 0.6; the dismiss listener restores it to 1. The context argument is used only to resolve
     * resource ids by name.
     */
    private void showResultWindow(Context context, final Runnable runnable, String msgTx) {
        LayoutInflater mLiInflater = LayoutInflater.from(ContextUtils.getCurrentActivity());
        View view = mLiInflater.inflate(ResourceUtils.getLayoutId(context, "dd_reset_password_success_dialog"),null);
        Button enter = (Button) view.findViewById(ResourceUtils.getId(context, "enter"));
        TextView msg = (TextView) view.findViewById(ResourceUtils.getId(context, "msg"));
        msg.setText(msgTx);
        ImageView icon = (ImageView)view.findViewById(ResourceUtils.getId(context, "icon"));
        icon.setImageResource(ResourceUtils.getDrawableId(context, "dd__checkmark_icon"));
        Display display = ContextUtils.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        final PopupWindow dialog = new PopupWindow(view,width*2/3,ViewGroup.LayoutParams.WRAP_CONTENT,false);
        // Touches outside the popup do not dismiss it, so the enter button is the only way out
        // that this code provides.
        dialog.setOutsideTouchable(false);
        android.view.WindowManager.LayoutParams layoutParams = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        layoutParams.alpha = 0.6f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(layoutParams);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams layoutParams = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(layoutParams);
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs before the popup is dismissed, so the follow-up action
                // starts while the dim is still applied.
                runnable.run();
                dialog.dismiss();
            }
        });
        // The view is passed only to reach a window token; the gravity alone places the popup at
        // the screen center.
        dialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * 初始化标题栏
     */
    private void initedTitleBar() {
        mTitle.setText("设置密码");
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void windowFinish() {

    }

    /**
     * Acts only when the shared mode is PHONE_REGISTER: it drops the loading dialog and clears
     * every managed window. In any other mode the call does nothing. Because the method is static,
     * dismissLoadingDialog must also be static.
     */
    public static void loginend() {
        WindowManager.ModifySecreteType type = WindowManager.getInstance().getModifySecreteType();
        if(type.equals(WindowManager.ModifySecreteType.PHONE_REGISTER)){
            dismissLoadingDialog();
            WindowManager.getInstance().clearWindows();
        }
    }
    @Override
    public String getWindowType() {
        // Returns "SetMobilePasswordWindow".
        return SetMobilePasswordWindow.class.getSimpleName();
    }
}
