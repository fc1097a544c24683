/*
 * A phone-and-password login popup. The constructor inflates its layout from the current activity,
 * fills the annotated view fields and wires the click handlers. The login button checks the input
 * on the spot, shows a loading dialog and passes the credentials to the account singleton's login
 * method. The static loginend later hides that dialog and clears every window. The reset-password
 * and register links open the same register window, told apart only by a mode set on WindowManager
 * just before. How back and close behave depends on the WindowManager stack size.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.ddphoneloginlib.DDErrorCode;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class MobileLoginWindow extends BaseWindow {

	/**
	 * Any password shorter than this, such as one of 5 characters, is rejected with a toast and no
	 * login request is sent.
	 */
	private final static int MIN_PASSWORD_LEN = 6;

	@ViewBindId(id = "dd_account_email_field")
	private EditText phoneField;
	@ViewBindId(id = "dd_account_password_field")
	private EditText passwordField;
	@ViewBindId(id = "dd_account_email_login_button")
	private Button loginButton;
	@ViewBindId(id = "dd_account_reset_password_clickable")
	private TextView resetPasswordClickable;
	@ViewBindId(id = "dd_account_register")
	private TextView register;
	@ViewBindId(id = "com_obterex_sdk_account_back_button")
	public ImageButton mBackBt;

	@ViewBindId(id = "com_obterex_sdk_account_close_button")
	public ImageButton mCloseBt;
	@ViewBindId(id = "com_obterex_sdk_account_title_tv")
	public TextView mTitle;

	/**
	 * Static because it must run before super(). It reads the current activity, so a foreground
	 * activity must exist whenever this window is constructed.
	 */
	private static View inflateView() {
		Activity activity = ContextUtils.getCurrentActivity();
		LayoutInflater inflater = (LayoutInflater) activity.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_mobile_login"), null);
	}

	public MobileLoginWindow() {
		super(inflateView(), WindowId.MobileLogin);
		this.setBackgroundDrawable(new BitmapDrawable());

		// Fills every @ViewBindId field from view. Until it runs those fields are null, so it must
		// come before any field use below.
		ViewBindUtils.BindAnalyz(this, view);
		final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

		// Both fields start empty on each construction.
		phoneField.setText("");
		passwordField.setText("");
		phoneField.requestFocus();

		mBackBt.setVisibility(View.VISIBLE);
		// Only when no window is on the stack at construction does back work as a cancel. It
		// reports a login-cancel error with code -1 to the delegate and clears all windows.
		// Otherwise the button is shown but gets no listener here.
		if (WindowManager.getInstance().getStackSize() < 1) {
			mBackBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ObterexError error = ObterexError.getInstance();
					error.setErrorInfo(-1, ObterexError.LoginCannel);
					ObterexAccount.getInstance().getDelegate().onLoginError(error);
					WindowManager.getInstance().clearWindows();
				}
			});
		}

		register.setText(Html.fromHtml(ResourceUtils.getString(applicationContext, "dd_phone_register")));

		// 屏蔽按键
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the hardware back key so it does nothing on this view.
				// Every other key returns false and is passed on.
				return (keyCode == KeyEvent.KEYCODE_BACK);
			}
		});

		resetPasswordClickable
				.setText(Html.fromHtml(ResourceUtils.getString(applicationContext, "dd_phone_reset_passport")));

		this.loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read at click time, so they reflect what the user has typed by
				// then.
				String phone = phoneField.getText().toString();
				String password = passwordField.getText().toString();

				// An empty phone is reported before
				// the password is checked.
				if (phone.isEmpty()) {
					// Toasts are posted through ThreadUtils onto the UI thread.
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The message text comes from DDErrorCode's lookup of code 2200.
							Toast.makeText(applicationContext, DDErrorCode.inquiryErrorMSG(2200),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else if (password.length() < MobileLoginWindow.MIN_PASSWORD_LEN) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(applicationContext, ResourceUtils.getString(applicationContext,
									"fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// login
					showLoadingDialog();

					// The loading dialog stays up after this call, and loginend is what dismisses
					// it.
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("phone", phone);
					parameters.put("password", password);
					ObterexAccount.getInstance().login(ObterexAccountType.Mobile, parameters);
				}
			}
		});

		// forgotten
		resetPasswordClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode must be set before showWindow so the register window opens for a
				// password change rather than a new registration.
				WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.PHONE_MODIFY);
				WindowManager.getInstance().showWindow(WindowId.MobileRegister);
			}
		});

		// register
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.PHONE_REGISTER);
				WindowManager.getInstance().showWindow(WindowId.MobileRegister);
			}
		});
	}

	@Override
	protected boolean canBeClosedByUser() {
		WindowManager wm = WindowManager.getInstance();
		// Only exactly one window, for example this login window alone, blocks closing. Zero
		// windows or two or more return true.
		if (wm.getStackSize() == 1) {
			// if only one window on the stack, then
			// don't allow the user to close it.
			return false;
		} else {
			// several window on the stack, go ahead.
			return true;
		}
	}

	@Override
	public void windowFinish() {
		// Finishing only writes a log line and releases nothing.
		Log.e("suiyi", "MobileLoginWindow windowFinish");
	}

	/**
	 * Static so it can be called without a window reference. It hides the loading dialog and
	 * empties the whole stack, which closes this window with all the others.
	 */
	public static void loginend() {
		dismissLoadingDialog();
		WindowManager.getInstance().clearWindows();
	}

	@Override
	public String getWindowType() {
		// Returns "MobileLoginWindow", the simple class name.
		return MobileLoginWindow.class.getSimpleName();
	}
}
