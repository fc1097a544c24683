/*
 * Inflates the email registration layout, binds its widgets from annotations, and wires one click
 * handler onto the register button. The handler checks the email format first and the password
 * length second, and shows a toast for the first failure. When both pass, it shows a loading
 * dialog and calls emailValidation with two runnables. The first continues the flow: it either
 * registers directly or sets the ModifySecreteType and stores email and password in the shared
 * WindowManager before opening the next window. The second only dismisses the dialog.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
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
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ResourceUtils;

/**
 * Email registration. The email and password are checked locally, then emailValidation runs, and
 * then the stored verify type decides whether to register at once or go through the
 * verification-code window.
 */
public class RegisterWindow extends BaseWindow {

    /**
     * Counts UTF-16 chars: "12345" is rejected, "123456" passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    /**
     * Static because it is called inside the super(...) argument, where no instance method can run
     * yet.
     */
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root layout_ attributes get no parent to
        // apply to.
        return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_register"), null);
    }

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;
    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;
    @ViewBindId(id = "dd_account_email_field")
    private EditText emailField;
    @ViewBindId(id = "dd_account_password_field")
    private EditText passwordField;
    @ViewBindId(id = "dd_account_register_button")
    private Button registerBtn;

    /**
     * Each construction reads the current activity twice, once while inflating and once for the
     * application context, so an activity must be current.
     */
    public RegisterWindow() {
        super(inflateView(), WindowId.EmailRegister);
        // The setup lines below use mBackBt, registerBtn and both fields, and they rely on this
        // call having bound those annotated fields from the inflated view.
        ViewBindUtils.BindAnalyz(this, view);

        // The toasts use the application context, so they do not hold on to the activity.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

        mBackBt.setVisibility(View.VISIBLE);
        // A null transformation shows the button label exactly as written, with no all-caps style
        // applied.
        registerBtn.setTransformationMethod(null);
        emailField.setText("");
        passwordField.setText("");

        registerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both values are read at click time and declared final, so the runnables passed
                // to emailValidation still see them later.
                final String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();

                // The empty check comes first, so an empty field gets the same invalid-email
                // message as a malformed one.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // The toast is posted through ThreadUtils.runOnUiThread, even though a click
                    // handler already runs on the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_invalid_email"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (password.length() < MIN_PASSWORD_LEN) {
                    // This is reached only with a well-formed email, and only the length is
                    // checked, so a password of six spaces passes.
                    ThreadUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_min_password_len"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    showLoadingDialog();
                    // The first runnable carries registration forward, while the second only
                    // closes the dialog so the user can try again.
                    ObterexAccount.getInstance().emailValidation(email, new Runnable() {

                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            // Defaults to 1 when nothing is stored. 0 registers directly, 1 and 2
                            // both go through the code window, and any other value does nothing
                            // beyond dismissing the dialog.
                            int verifyType = LocalStorageUtils.retrieveInteger(
                                    "email_register_verify_type", 1);
                            switch (verifyType) {
                                // 不校验
                                case 0:
                                    // The null third argument means no follow-up action is passed
                                    // to register from here.
                                    ObterexAccount.getInstance().register(email, password, null);
                                    break;
                                case 1:
                                case 2:
                                    // Must be set before the code window is shown:
                                    // MobileRegisterWindow reads this type in its constructor to
                                    // choose its flow.
                                    WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.EMAIL_REGISTER);
                                    // Keeps email and password so the later step can finish
                                    // registration.
                                    WindowManager.getInstance().registerEmail(email, password);
                                    // This is shown only after the type and credentials above are
                                    // stored, so the new window finds them when it is built.
                                    WindowManager.getInstance().showWindow(WindowId.PhoneVerifyCode);
                                    break;
                                // Any stored value outside 0 to 2, for example 5, falls here, and
                                // the user is left on this window with no message.
                                default:
                                    break;
                            }
                        }
                    }, new Runnable() {

                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * There is no per-window state to clear here; the fields are only emptied in the constructor.
     */
    @Override
    public void windowFinish() {
    }

    @Override
    public String getWindowType() {
        return RegisterWindow.class.getSimpleName();
    }
}
