/*
 * Shows an email and password login window over the current activity and hands valid input to the
 * account singleton's email login. The constructor inflates the layout, binds the annotated view
 * fields and then wires every listener, so all behaviour lives in click handlers. Login input is
 * checked locally first, and only input that passes both checks shows the loading dialog and
 * reaches the login call. Reset-password and register links switch windows through the window
 * manager singleton. Registration may first show a warning dialog, built from the module config's
 * "email_register_warning" entry.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginWindow extends BaseWindow {

    /**
     * Passwords shorter than this are rejected before any login call, so a length of exactly 6 is
     * accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    public TextView mTitle;
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    public ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;

    @ViewBindId(id = "dd_account_email_field")
    private EditText emailField;
    @ViewBindId(id = "dd_account_password_field")
    private EditText passwordField;
    @ViewBindId(id = "dd_account_email_login_button")
    private Button loginButton;
    @ViewBindId(id = "dd_account_reset_password_clickable")
    private TextView resetPasswordClickable;
    @ViewBindId(id = "dd_account_register")
    private TextView register;

    private static View inflateView() {
        // Opening this window needs a current activity, because its base context supplies the
        // inflater.
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater)activity.getBaseContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_email_login"), null);
    }

    public EmailLoginWindow() {
        super(inflateView(), WindowId.EmailLogin);

        // The annotated fields are only assigned by this binding, and the lines after it use them
        // at once, so it must run before any of them.
        ViewBindUtils.BindAnalyz(this, view);
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // Both fields start empty on every construction.
        this.emailField.setText("");
        this.passwordField.setText("");
        this.emailField.requestFocus();

        // Returning true consumes every touch on the content view, so touches inside the window do
        // not fall through to whatever lies beneath it.
        getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // The back key is consumed here and other keys pass on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // The back button appears only when the window manager's stack already holds at least one
        // window; with an empty stack there is nothing to go back to.
        if(WindowManager.getInstance().getStackSize()<1) {
            mBackBt.setVisibility(View.GONE);
        }else{
            mBackBt.setVisibility(View.VISIBLE);
        }
        // INVISIBLE hides the title but keeps its space in the layout, which GONE would not.
        mTitle.setVisibility(View.INVISIBLE);
        register.setText(Html.fromHtml("<font color =\"#cccccc\">没有账号?</font><font color =\"#fa981d\">立即注册</font>"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // The email is checked before the password, so input with both a bad email and a
                // short password only shows the email toast.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // email 格式不正确
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_invalid_email"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Length counts every character, spaces included, since the text is not trimmed:
                // "abc12" (5) shows the toast and returns, while "abc123" (6) goes on to login.
                if (password.length() < MIN_PASSWORD_LEN) {
                    // 密码长度不够
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // This window opens the loading dialog but never closes it itself.
                BaseWindow.showLoadingDialog();

                // The login call receives the raw field text under the keys "email" and
                // "password".
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);

                ObterexAccount.getInstance().login(ObterexAccountType.Email, params);
            }
        });
        this.resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });
        this.register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject moduleConfig = ObterexAccount.getInstance().getModuleConfig();
                //判断是否需要弹窗
                if (moduleConfig.has("email_register_warning")){
                    final Activity activity = ContextUtils.getCurrentActivity();
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View view = inflater.inflate(ResourceUtils.getLayoutId(applicationContext, "dd_register_warning_dialog"), null);

                    Button mCloseButton = (Button) view.findViewById(ResourceUtils.getId(applicationContext,"cancel"));
                    Button trueButton = (Button) view.findViewById(ResourceUtils.getId(applicationContext,"quick_login"));
                    trueButton.setText("确 认");
                    TextView mTvAnnouncement = (TextView) view.findViewById(ResourceUtils.getId(applicationContext,"warning_tx"));
                    // This local mTitle shadows the window's mTitle field, so the lines below
                    // style and fill the dialog's title, not the window's.
                    TextView mTitle = (TextView) view.findViewById(ResourceUtils.getId(applicationContext,"title_tx"));
                    mTitle.getPaint().setFakeBoldText(true);
                    try {
                        JSONObject warnning = moduleConfig.getJSONObject("email_register_warning");

                        // Any "is_html" value other than the string "false" turns HTML on; "true"
                        // or "1" render as HTML, while a missing key or "false" keeps plain text.
                        boolean isHtml = false;
                        if (warnning.has("is_html")){
                            if (!warnning.getString("is_html").equals("false")){
                                isHtml = true;
                            }
                        }
                        // Without a "title" key the dialog title keeps whatever the layout gives
                        // it.
                        if (warnning.has("title")){
                            mTitle.setText(warnning.getString("title"));
                            mTitle.setVisibility(View.VISIBLE);
                        }

                        // "data" is required: if it is missing, or the warning entry is not a JSON
                        // object, a JSONException jumps to the catch below, so no dialog appears
                        // and the register window does not open.
                        String data = warnning.getString("data");
                        if (isHtml){
                            mTvAnnouncement.setText(Html.fromHtml(data));
                        }else{
                            mTvAnnouncement.setText(data);
                        }
                        // The listeners are attached after show(), which still works because
                        // button clicks arrive later on the UI thread.
                        final AlertDialog dialog = new AlertDialog.Builder(ContextUtils.getCurrentActivity()).setView(view).create();
                        // Touches outside the dialog do not dismiss it, leaving the cancel and
                        // confirm buttons to close it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                        mCloseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        trueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The modify mode is set before the register window is shown, the
                                // same order used when no warning is configured.
                                WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.EMAIL_REGISTER);
                                WindowManager.getInstance().showWindow(WindowId.EmailRegister);
                                dialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    // Without a warning entry, registration opens directly with the same mode
                    // setting as the dialog's confirm path.
                    WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.EMAIL_REGISTER);
                    WindowManager.getInstance().showWindow(WindowId.EmailRegister);
                }
            }
        });
    }

    /**
     * Returning true lets the user close this window.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    @Override
    public void windowFinish() {

    }

    @Override
    public String getWindowType() {
        // The type string is the simple class name, "EmailLoginWindow".
        return EmailLoginWindow.class.getSimpleName();
    }
}
