/*
 * Asks for an email address and starts a password reset for it through ObterexAccount, with a
 * loading dialog shown while the request runs. The outcome comes back through the two static
 * methods. The pending one replaces the loading dialog with a confirmation dialog whose button
 * returns to the main login window, and the error one shows the error message as a toast. Neither
 * result method needs an instance; both work on whichever activity is current.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class ResetPasswordWindow extends BaseWindow {

    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "fp__account_reset_password"), null);
    }

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;

    @ViewBindId(id = "fp__account_reset_email_field")
    private EditText emailField;
    @ViewBindId(id = "fp__account_reset_button")
    private Button resetBtn;

    public ResetPasswordWindow() {
        super(inflateView(), WindowId.ResetPassword);
        // The title bar and button setup below read the bound fields, so the binding has to come
        // first.
        ViewBindUtils.BindAnalyz(this, view);
        
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        
        initedTitleBar();

        resetBtn.setTransformationMethod(null);
        emailField.setText("");
        emailField.requestFocus();

        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();

                // An empty or malformed address only shows a toast; no request is sent and no
                // loading dialog appears.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_invalid_email"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    showLoadingDialog();
                    // The loading dialog stays up until onResetPasswordPending or
                    // onResetPasswordError dismisses it.
                    ObterexAccount.getInstance().resetPassword(email);
                }
            }
        });
    }
    
    private void initedTitleBar(){
        mBackBt.setVisibility(View.VISIBLE);
        mTitle.setText("重置密码");
        mTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the loading dialog and shows a confirmation dialog built from its own layout,
     * inflated against the current activity.
     */
    public static void onResetPasswordPending(String fpid) {

        final Activity activity = ContextUtils.getCurrentActivity();
         dismissLoadingDialog();

        LayoutInflater from = LayoutInflater.from(ContextUtils.getCurrentActivity());
        View view = from.inflate(ResourceUtils.getLayoutId(activity, "dd_reset_password_success_dialog"), null);
        Button enter = (Button) view.findViewById(ResourceUtils.getId(activity, "enter"));
        final AlertDialog dialog = new AlertDialog.Builder(ContextUtils.getCurrentActivity()).setView(view).create();
        // Taps outside the dialog don't close it, which steers the user to the enter button that
        // clears the windows.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        enter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes every window except MainLogin before dismissing the dialog, so the user
                // lands back on login.
                WindowManager.getInstance().clearExceptedWindow(WindowId.MainLogin);
                dialog.dismiss();
            }
        });
    }

    public static void onResetPasswordError(ObterexError error) {
        dismissLoadingDialog();
        // A long toast keeps the error text on screen longer; the window stays open with the
        // entered email for a retry.
        Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void windowFinish() {
    }

    @Override
    public String getWindowType() {
        return ResetPasswordWindow.class.getSimpleName();
    }
}
