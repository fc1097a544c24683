/*
 * Base popup for SDK screens. It wraps an inflated view in a wrap-content PopupWindow, binds the
 * annotated view fields of the subclass from that view, and wires an optional back button.
 * Subclasses refresh their content in reload, which runs after every showAtLocation.
 */
package com.obterex.sdk.payment.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

/**
 * 基本window, 所有的主功能window继承自这里
 */
public abstract class BaseWindow extends PopupWindow {

    private View view;

    /**
     * window 的种种操作
     */
    private enum Operation {
        None,
        Back,
        Hide
    }
    /**
     * The last action marked on this window: it starts as None, and hide sets it to Hide before
     * dismissing.
     */
    private Operation operation;

    public BaseWindow(View view) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view = view;
        this.operation = Operation.None;
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        // With focus and outside touches turned off, the popup ignores taps outside itself and
        // does not close from them.
        this.setFocusable(false);
        this.setOutsideTouchable(false);
        setAnimationStyle(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(),"popwin_anim"));
        // 使所有View 控件注入
        ViewBindUtils.BindAnalyz(this, view);
        //控制返回按钮显示
        ImageButton btnBack = (ImageButton) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "com_obterex_sdk_account_back_button"));
        // If the layout has a back button, it is hidden while the window stack is empty; otherwise
        // a tap on it just dismisses this window.
        if (btnBack != null) {
            if (WindowManager.getInstance().getStackSize() < 1 ) {
                btnBack.setVisibility(View.INVISIBLE);
            } else {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWindow.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 刷新view界面
     */
    public void reload() {}
    /**
     * 显示执行动作
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // reload runs after the popup is on screen, so subclasses refresh their content each time
        // it appears.
        super.showAtLocation(parent, gravity, x, y);
        reload();
    }

    /**
     * 标记为隐藏并关闭窗口
     */
    protected void hide() {
        setOperation(Operation.Hide);
        dismiss();
    }


    /**
     * 
     * @return true 表示页面能通过Back键关闭，默认为false, 子类若允许在通过Back键关闭，则重写此方法并返回true
     */
    protected boolean canBeClosedByUser() {
        return false;
    }

    private synchronized void setOperation(Operation operation) {
        this.operation = operation;
    }
}
