/*
 * Base PopupWindow for the account screens, which the subclasses fill with their own layouts. The
 * constructor binds annotated views, configures the popup and wires the back and close buttons to
 * the WindowManager stack. createWindowById maps each listed WindowId to a subclass. The operation
 * flag controls dismiss(): an outside call with the flag at None is turned into back(), while
 * back() and hide() set the flag so the real dismiss can proceed and windowFinish() runs. A static
 * loading dialog is shared by all windows.
 */
package com.obterex.sdk.account.views;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.account.view.DDLoadingDialog;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public abstract class BaseWindow extends PopupWindow{
    private static final String TAG = BaseWindow.class.getSimpleName();
    /**
     * Holds MainLoginWindow's name until the end of the constructor replaces it with
     * getWindowType(); back() compares it against SetMobilePasswordWindow.
     */
    private String windowType = MainLoginWindow.class.getSimpleName();
    /**
     * One loading dialog is shared by every window. It is built with the activity that is current
     * on showLoadingDialog(), and built again once another activity is current.
     */
    private static DDLoadingDialog dialog;
    protected View view;
    protected WindowId id;
    private enum Operation {None, Back, Hide};

    /**
     * None means no close was requested by this window; Back and Hide mark that back() or hide()
     * asked for the close.
     */
    private Operation operation;

    public BaseWindow(View contentView, WindowId id) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // set annotation view
        ViewBindUtils.BindAnalyz(this,contentView);
        view = contentView;
        this.id = id;
        operation = Operation.None;

        // set background
        this.setBackgroundDrawable(null);

        // set PopupWindow properties
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(false);

        // set animation style
        this.setAnimationStyle(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));

        // set touch interceptor
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches inside the view's hit rect return false and are handled normally; all
                // others return true and are consumed, so they never reach the popup.
                Rect rect = new Rect();
                v.getHitRect(rect);
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        /**
         * return click
         */
        ImageButton backBtn = (ImageButton) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "com_obterex_sdk_account_back_button"));
        if (backBtn != null) {
            // Reads the stack size once, at construction: with an empty stack the button is hidden
            // and gets no listener.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-reads the stack at click time, because it may have changed since
                        // construction.
                        if(WindowManager.getInstance().getStackSize() < 1) {
                            WindowManager.getInstance().clearWindows();
                            windowFinish();
                        } else {
                            windowFinish();
                            back();
                        }
                    }
                });
            }
        }

        // close button
        ImageButton mCloseBt=(ImageButton) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "com_obterex_sdk_account_close_button"));
        if (mCloseBt != null){
            mCloseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The main login window, when it is the only stacked window, is hidden instead
                    // of clearing every window.
                    if (id== WindowId.MainLogin && WindowManager.getInstance().getStackSize() == 1) {
                        WindowManager.getInstance().hideLastWindow(); // 隐藏
                    } else {
                        WindowManager.getInstance().clearWindows(); //关闭
                    }
                }
            });
        }

        windowType = getWindowType();
    }

    /**
     * Created lazily and reused on later calls from the same activity.
     */
    public static void showLoadingDialog() {
        // A dialog belongs to the activity it was built with, so it is rebuilt once the current
        // activity differs from its owner.
        if(dialog == null || dialog.getOwnerActivity() != ContextUtils.getCurrentActivity()) {
            dialog = new DDLoadingDialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
            dialog.setOwnerActivity(ContextUtils.getCurrentActivity());
        }
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    public void reload() {
    }

    /**
     * Returns null for any WindowId that has no case here.
     */
    public static BaseWindow createWindowById(WindowId id) {
        BaseWindow window = null;

        switch(id) {
            case MainLogin:
                window = new MainLoginWindow();
                break;
            case EmailLogin:
                window = new EmailLoginWindow();
                break;
            case MobileLogin:
                window = new MobileLoginWindow();
                break;
            case EmailRegister:
                window =new RegisterWindow();
                break;
            case ResetPassword:
                window = new ResetPasswordWindow();
                break;
            case ChangePassword:
                window = new ChangePasswordWindow();
                break;
            case UserCenter:
                window = new UserCenterWindow();
                break;
            case DDUserCenter:
                window = new DDUserCenterWindow();
                break;
            case PhoneVerifyCode:
                window = new VerifyCodeWindow();
                break;
            case MobileRegister:
                window = new MobileRegisterWindow();
                break;
            case MobileSetPassword:
                window = new SetMobilePasswordWindow();
                break;
           case BindIdCardVertical:
               window = new IdCardCommitWindowVertical();
               break;
            case BindPhone:
                window =new BindMobileWindow();
                break;
        }

        return window;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y){
    	super.showAtLocation(parent, gravity, x, y);
        // Runs after the popup is shown, so subclasses refresh on every show.
        reload();
    }

    @Override
    public void dismiss(){
    	// A dismiss with the flag still None came from outside this window and is rerouted to
    	// back(); only Back or Hide let the popup actually close.
    	if (operation != Operation.None) {
    		super.dismiss();
            // Resets the flag so that the next outside dismiss is again rerouted.
            setOperation(Operation.None);

            windowFinish();

    	} else {
    		back();
    	}
    }

    /**
     * 窗口类型
     */
    public abstract String getWindowType();

    protected abstract void windowFinish();

    protected void back(){
        // Back is ignored entirely on the set-password window.
        if (!TextUtils.isEmpty(windowType) && windowType.equals(SetMobilePasswordWindow.class.getSimpleName())) {
            return;
        }
        // The last remaining window stays open unless the subclass allows the user to close it.
        if(WindowManager.getInstance().getStackSize() <= 1 && !canBeClosedByUser())
            return;
    	setOperation(Operation.Back);
    	WindowManager.getInstance().popWindow();
    }

    protected void hide(){
        // Sets Hide before calling dismiss() so that the close is not rerouted to back().
        BaseWindow.dismissLoadingDialog();
    	setOperation(Operation.Hide);
    	dismiss();
    }
    
    /**
     * Defaults to false; subclasses override this to let the last window be closed.
     */
    protected boolean canBeClosedByUser(){
    	return false;
    }

    private synchronized void setOperation(Operation operation) {
    	this.operation = operation;
    }

    public void onReShow(){}
}
