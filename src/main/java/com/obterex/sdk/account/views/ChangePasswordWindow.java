/*
 * Runs the password-change popup: the constructor inflates a layout from the current activity,
 * clears the three password fields and wires the change button, which checks the input locally
 * and, when it passes, shows a loading dialog and calls ObterexAccount.changePassword. The outcome
 * is handled by the static callbacks onChangePasswordPending and onChangePasswordError, and each
 * of them starts by calling dismissLoadingDialog. The pending callback shows a centred success
 * popup that dims the activity window until it is dismissed, and its confirm button calls
 * clearExceptedWindow(WindowId.UserCenter). Every step reads the current activity again from
 * ContextUtils instead of keeping one.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaza.sdk.core.util.ThreadUtils;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class ChangePasswordWindow extends BaseWindow {
    /**
     * Applies to all three fields, the old password included. For example, a 5-character old
     * password such as "abc12" is rejected by the length branch even when the new and confirm
     * fields are valid.
     */
    private final static int MIN_PASSWORD_LEN = 6;
    /**
     * The constructor dereferences these bound fields right after super without assigning them, so
     * they must already be bound by the time the base constructor returns.
     */
    @ViewBindId(id = "dd_account_old_password_field")
    private EditText oldPasswordField;
    @ViewBindId(id = "dd_account_new_password_field")
    private EditText newPasswordField;
    @ViewBindId(id = "dd_account_re_enter_new_password_field")
    private EditText confirmPasswordField;
    @ViewBindId(id = "dd_account_change_password_button")
    private Button changePasswordBtn;

    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    private ImageButton mBackBt;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    private ImageButton mCloseBt;

    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    private TextView mTitle;

    /**
     * Static because it is called inside the super(...) argument, where no instance method can be
     * used yet.
     */
    private static View inflateView() {
        // 窗口布局在每次打开时从当前 Activity 加载
        Activity context = ContextUtils.getCurrentActivity();
        // Needs a current activity, because its base context supplies the inflater.
        LayoutInflater inflater = (LayoutInflater) context.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a null root means the inflated view has no parent, and the view is handed
        // straight to the base window.
        return inflater.inflate(ResourceUtils.getLayoutId(context, "dd_account_change_password"), null);
    }

    /**
     * Each window inflates its own view from the activity current when it opens.
     */
    public ChangePasswordWindow() {
        // The base class gets the fresh view together with WindowId.ChangePassword.
        super(inflateView(), WindowId.ChangePassword);
        // Captured once at construction and used by the toast runnables, so they use the
        // application context of the activity that was current when the window was built.
        Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // 旧密码以明文显示
        oldPasswordField.setTransformationMethod(null);
        // 字段清零
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        // Runs after the fields are reset. It shows only the back button and the title, and the
        // close button keeps its layout visibility.
        initedTitleBar();
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取输入的密码
                String oldPass = oldPasswordField.getText().toString();
                String newPass = newPasswordField.getText().toString();
                String confirmPass = confirmPasswordField.getText().toString();

                // 如果旧密码，新密码，确认密码有为空的
                if (oldPass.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
                    // Toasts go through ThreadUtils.runOnUiThread, so they show on the main thread
                    // wherever this runs.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext.getApplicationContext(),
                                    ResourceUtils.getString(applicationContext, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // 如果旧密码，新密码，确认密码有短于最小长度的，吐司
                } else if (oldPass.length() < MIN_PASSWORD_LEN || newPass.length() < MIN_PASSWORD_LEN || confirmPass.length() < MIN_PASSWORD_LEN) {
                    // Uses the same message key as the empty-field branch, so an empty field and a
                    // short field show the same toast.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_min_password_len"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (confirmPass.isEmpty() || !confirmPass.equals(newPass)) {
                    // 如果前面通过了，但是确认密码不同于新密码，也吐司

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This branch is reached only when all three fields have at least 6
                            // characters. For example, new "abcdef" with confirm "abcdeg" shows
                            // the not-match toast.
                            Toast.makeText(applicationContext,
                                    ResourceUtils.getString(applicationContext, "fp__account_error_password_not_match"), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {  // 请求修改密码
                    // The loading dialog stays up until onChangePasswordPending or
                    // onChangePasswordError calls dismissLoadingDialog.
                    showLoadingDialog();
                    // The old and new passwords are sent exactly as typed, with no trimming. The
                    // confirm field is used only for the local check.
                    ObterexAccount.getInstance().changePassword(oldPass, newPass);
                }
            }
        });
    }

    private void initedTitleBar() {
        mBackBt.setVisibility(View.VISIBLE);
        // The title is fixed text set in code rather than taken from a string resource.
        mTitle.setText("设置新密码");
        mTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 修改密码成功后的回调，弹出成功提示
     */
    public static void onChangePasswordPending(String fpid) {
        // Being static, it works without a reference to the window that started the request.
        dismissLoadingDialog();

        Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();
        // The view is inflated with the activity, while resource ids are looked up through the
        // application context.
        View view = LayoutInflater.from(ContextUtils.getCurrentActivity()).
                inflate(ResourceUtils.getLayoutId(applicationContext, "dd_reset_password_success_dialog"), null);
        Button enter = (Button) view.findViewById(ResourceUtils.getId(applicationContext, "enter"));
        TextView msg = (TextView) view.findViewById(ResourceUtils.getId(applicationContext, "msg"));
        msg.setText("密码修改成功");
        ImageView icon = (ImageView) view.findViewById(ResourceUtils.getId(applicationContext, "icon"));
        icon.setImageResource(ResourceUtils.getDrawableId(applicationContext, "dd__checkmark_icon"));

        Display display = ContextUtils.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The width comes from Display.getSize, so it is in pixels.
        int width = point.x;

        // The popup is two thirds of the display width. For example, a 1080 px wide display gives
        // 720.
        final PopupWindow dialog = new PopupWindow(view, width * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        //注意  要是点击外部空白处弹框消失  那么必须给弹框设置一个背景色  不然是不起作用的
        dialog.setBackgroundDrawable(new BitmapDrawable());
        //点击外部不消失
        dialog.setOutsideTouchable(false);

        msg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back-key events that reach the message view are consumed. Every other key
                // returns false.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        final android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        // This dim is undone only by the dismiss listener below, which sets alpha back to 1.
        params.alpha = 0.6f;
        // The changed params take effect only once they are written back with setAttributes.
        ContextUtils.getCurrentActivity().getWindow().setAttributes(params);

        //添加pop窗口关闭事件  
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The current activity is looked up again at dismiss time instead of reusing the
                // params object captured above.
                android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                params.alpha = 1f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(params);

            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WindowId.UserCenter is passed to clearExceptedWindow before the popup is
                // dismissed.
                WindowManager.getInstance().clearExceptedWindow(WindowId.UserCenter);
                // Dismissing fires the listener above, which brings the activity alpha back to 1.
                dialog.dismiss();
            }
        });

        // Shown centred on the display with zero offsets, anchored on its own content view.
        dialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 修改密码失败的回调
     *
     * @param error 错误信息
     */
    public static void onChangePasswordError(final ObterexError error) {
        // The loading dialog is dismissed before the toast is posted.
        dismissLoadingDialog();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is shown unchanged from the error, as a long toast, with the
                // activity that is current when the runnable runs.
                Toast.makeText(ContextUtils.getCurrentActivity(), error.getErrorMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Nothing is released when the window finishes.
     */
    @Override
    public void windowFinish() {
    }

    @Override
    public String getWindowType() {
        // Returns "ChangePasswordWindow".
        return ChangePasswordWindow.class.getSimpleName();
    }
}
