/*
 * Keeps one stack of account windows, shows the top one as a popup centred over the current
 * activity, and passes account events on to those windows. Pushing hides the previous top window,
 * popping dismisses the top window and shows the next one again, and clearing hides every window
 * and then empties the stack. Most operations are posted to a main-looper Handler, so they run on
 * the UI thread in the order they were posted. pushWindow, hideLastWindow and the stack queries
 * run on the caller's thread instead. The class also holds state that windows share: the email and
 * password saved for registration, the ModifySecreteType that VerifyCodeWindow reads, and dialogs
 * registered by DialogId.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdkUtils;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.Utils.ToastUtil;
import com.obterex.sdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class WindowManager {
  private static final String LOG_TAG = WindowManager.class.getSimpleName();
  /**
   * Created eagerly when the class loads, so every caller shares this one stack.
   */
  private static final WindowManager instance = new WindowManager();
  /**
   * Bound to the main looper, so posted work runs on the UI thread whichever thread calls in.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * The top of the stack is the visible window; the windows below it were hidden when a newer
   * window was pushed.
   */
  private Stack<BaseWindow> windowStack;
  /**
   * Holds at most one dialog per id, and addDialog replaces any earlier one.
   */
  private Map<DialogId, Dialog> dialogs = new HashMap<>();
  /**
   * Null until registerEmail is called; VerifyCodeWindow reads entry 0 as the email and entry 1 as
   * the password.
   */
  private String[] registerArray = null; // 注册的邮箱和密码

  // 区分 发送验证码的时机
  public enum ModifySecreteType {
    PHONE_MODIFY, // 修改密码
    PHONE_REGISTER, // 手机注册
    QUICK_BINDING, // 快捷注册
    LINKING, // 绑定手机
    EMAIL_REGISTER; // 邮箱注册
  }

  /**
   * Defaults to PHONE_MODIFY. VerifyCodeWindow submits a registration only when this value is
   * EMAIL_REGISTER at the moment the window is built.
   */
  private ModifySecreteType modifySecreteType = ModifySecreteType.PHONE_MODIFY;

  /**
   * Constructor.
   */
  private WindowManager() {
    windowStack = new Stack<BaseWindow>();
  }

  /**
   * Gets the window manager instance.
   *
   * @return
   */
  public static WindowManager getInstance() {
    return instance;
  }

  /**
   * Checks if the user center is currently in the stack.
   *
   * @return
   */
  public boolean isUserCenterInStack() {
    return isWindowInStack(WindowId.UserCenter) || isWindowInStack(WindowId.DDUserCenter);
  }

  /**
   * 登录窗口是否在堆栈中
   *
   * @return
   */
  public boolean isMainLoginInStack() {
    return isWindowInStack(WindowId.MainLogin) || isWindowInStack(WindowId.EmailLogin)
        || isWindowInStack(WindowId.MobileLogin);
  }

  public boolean isResetPasswordInStack() {
    return isWindowInStack(WindowId.ResetPassword);
  }

  public boolean isChangePasswordInStack() {
    return isWindowInStack(WindowId.ChangePassword);
  }

  /**
   * Checks if a window is in the stack.
   *
   * @param windowId
   * @return
   */
  private boolean isWindowInStack(WindowId windowId) {
    for (BaseWindow window : windowStack) {
      // Scans the whole stack and not just the top, so a window hidden under others still counts.
      if (window.id.equals(windowId)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Displays the login window.
   */
  public void showLogin() {
    showWindow(WindowId.MainLogin);
  }

  /**
   * Displays the user center window.
   */
  public void showUserCenter() {
    // Every account type other than Email opens the DD user center.
    if (ObterexAccount.getInstance().getSession().getAccountType() != ObterexAccountType.Email) {
      showWindow(WindowId.DDUserCenter);
    } else {
      showWindow(WindowId.UserCenter);
    }
  }

  /**
   * 点点修改密码
   */
  public void showChangePassword() {
    showWindow(WindowId.ChangePassword);
  }

  public void showEmailAccount() {
    showWindow(WindowId.EmailLogin);
  }

  /**
   * 实名认证
   */
  public void showIdCard() {
    // Does nothing when the account has the ID card screen turned off.
    if (ObterexAccount.getInstance().isEnableShowIdCard()) {
      showWindow(WindowId.BindIdCardVertical);
    }
  }

  /**
   * 清除堆栈所有界面，现实指定的界面
   *
   * @param windowId 赋值界面类型
   */
  public void clearExceptedWindow(WindowId windowId) {
    // Both calls post to the same handler, so the clear runs before the new window is created and
    // shown.
    clearWindows();
    showWindow(windowId);
  }

  /**
   * Displays a window.
   *
   * @param windowId
   */
  public void showWindow(final WindowId windowId) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Only the top window is reused. If the same id is on top, that window is shown again and
        // told it is being re-shown. If the id is deeper in the stack or absent, a new instance is
        // created and pushed.
        if (!windowStack.isEmpty() && windowStack.peek().id.equals(windowId)) {
          if (windowStack.peek().id.equals(windowId)) {
            displayWindow(windowStack.peek());
            windowStack.peek().onReShow();
          }
        } else {
          pushWindow(BaseWindow.createWindowById(windowId));
        }
      }
    });
  }

  /**
   * Stores the varargs array as passed and replaces any earlier value.
   */
  protected void registerEmail(String... email) {
    registerArray = email;
  }

  public void setModifySecreteType(ModifySecreteType modifySecreteType) {
    this.modifySecreteType = modifySecreteType;
  }

  public ModifySecreteType getModifySecreteType() {
    return modifySecreteType;
  }

  protected String[] getEmailRegister() {
    return registerArray;
  }

  /**
   * Adds a window into the stack and displays it.
   *
   * @param window
   */
  protected void pushWindow(BaseWindow window) {
    // Runs on the caller's thread; showWindow calls it from its posted runnable, which runs on the
    // UI thread.
    if (!windowStack.isEmpty()) {
      // hide the previous window
      windowStack.peek().hide();
    }

    // Showing the new window is itself posted, so it appears after this method returns.
    windowStack.add(window);
    displayWindow(window);
  }

  /**
   * Dismisses and removes the top window, then shows the next one again.
   */
  protected void popWindow() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!windowStack.isEmpty()) {
          BaseWindow window = windowStack.pop();
          // A popped window is dismissed, whereas clearWindows only hides the windows it removes.
          window.dismiss();
          if (!windowStack.isEmpty()) {
            displayWindow(windowStack.peek());
            windowStack.peek().onReShow();
          }
        }
      }
    });
  }

  /**
   * Hides and removes all windows.
   */
  protected void clearWindows() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Each window is hidden before the stack is emptied.
        for (BaseWindow window : windowStack) {
          window.hide();
        }
        windowStack.clear();
      }
    });
  }

  /**
   * Hides the top window but leaves it on the stack, so a later showWindow with the same id shows
   * that same instance again.
   */
  protected void hideLastWindow() {
    if (!windowStack.isEmpty()) {
      windowStack.peek().hide();
    }
  }

  /**
   * Gets the number of windows in the stack.
   *
   * @return
   */
  public int getStackSize() {
    return windowStack.size();
  }

  /**
   * Displays the specified window.
   *
   * @param window
   */
  private void displayWindow(final BaseWindow window) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        final Activity activity = ContextUtils.getCurrentActivity();

        final View parentView = activity.getWindow().getDecorView();

        // The second post goes through the decor view's own queue, so the popup is shown against a
        // view that is attached to the window.
        parentView.post(new Runnable() {
          @Override
          public void run() {
            int navH = getNavBarHeight(activity);
            // Shifts the popup left by a quarter of the navigation bar size; for example, a
            // 120-pixel bar gives an x offset of -30, and portrait gives 0.
            int offset = -(navH / 4);

            window.showAtLocation(parentView, Gravity.CENTER, offset, 0);
          }
        });
      }
    });
  }

  /**
   * 获取虚拟底部的高度
   */
  public static int getNavBarHeight(Activity context) {
    // Stays 0 in portrait, and also when any step throws before the value is set.
    int navigationBarHeight = 0;
    try {
      int orientation = context.getResources().getConfiguration().orientation;
      if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        Point outpoint = new Point();
        display.getRealSize(point);
        display.getSize(outpoint);
        // In landscape, the difference between the full display width and the usable width counts
        // as the bar size, for example 2340 - 2220 = 120.
        navigationBarHeight = Math.abs(point.x - outpoint.x);
        Log.e(LOG_TAG,
            "getNavBarHeight :" + point.toString() + outpoint.toString() + "  " + navigationBarHeight);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "getNavBarHeight error :" + e.getMessage());
    }
    return navigationBarHeight;
  }

  /**
   * Event triggered when the user has logged in successfully.
   */
  public void onLoginSuccess() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        BaseWindow.dismissLoadingDialog();
        // clearWindows posts again, so the stack is cleared in a later pass of the main loop,
        // after the loading dialog is already closed.
        clearWindows();
      }
    });
  }

  /**
   * Event triggered when the user has failed to log in.
   *
   * @param error
   */
  public void onLoginError(final ObterexError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        BaseWindow.dismissLoadingDialog();
        ToastUtil.getInstance().toastMessage(error.getErrorMsg());
      }
    });
  }

  public void addDialog(DialogId id, Dialog dialog) {
    this.dialogs.put(id, dialog);
  }

  public void onBindAccountSuccess() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Closes the BindPhone dialog only if one was earlier passed to addDialog and is showing;
        // otherwise this step is skipped.
        Dialog dialog = dialogs.get(DialogId.BindPhone);
        if (dialog != null) {
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
        }
        //用户中心也需要刷新
        if (windowStack.size() > 0 && WindowId.DDUserCenter ==
            windowStack.peek().id) {
          // Reloads only when the DD user center is the top window; a DD user center lower in the
          // stack is not refreshed.
          windowStack.peek().reload();
        }
        BaseWindow.dismissLoadingDialog();
        ToastUtil.getInstance().
            toastMessage(ObterexSdkUtils.getLocalizedMessage("fp__account_bind_success"));
      }
    });
  }

  public void onBindAccountError(final ObterexError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        BaseWindow.dismissLoadingDialog();
        ToastUtil.getInstance().toastMessage(error.getErrorMsg());
      }
    });
  }

  /**
   * This handler and the three after it forward to the static ChangePasswordWindow or
   * ResetPasswordWindow handlers on the UI thread.
   */
  public void onChangePasswordPending(final String fpid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ChangePasswordWindow.onChangePasswordPending(fpid);
      }
    });
  }

  public void onChangePasswordError(final ObterexError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ChangePasswordWindow.onChangePasswordError(error);
      }
    });
  }

  public void onResetPasswordPending(final String fpid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ResetPasswordWindow.onResetPasswordPending(fpid);
      }
    });
  }

  public void onResetPasswordError(final ObterexError error) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ResetPasswordWindow.onResetPasswordError(error);
      }
    });
  }

  /**
   * Event triggered when the user has logged out.
   */
  public void onLogout() {
    // Hides and removes all windows but leaves the loading dialog as it is.
    clearWindows();
  }
}
