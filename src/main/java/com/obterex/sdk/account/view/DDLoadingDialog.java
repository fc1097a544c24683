package com.obterex.sdk.account.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.ImageView;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

/**
 * Loading dialog with a transparent background and no dim. It spins the iv_ing image while shown.
 */
public class DDLoadingDialog extends Dialog {
    private ObjectAnimator objectAnimator = null;
    private ImageView iv_ing;
    /**
     * Milliseconds per full turn of the spinner.
     */
    private long duration = 1000;

    public DDLoadingDialog(@NonNull Context context) {
        super(context);
    }

    public DDLoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DDLoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置Dialog的背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dialog_common_loading"));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setDimAmount(0.0f);//全透明黑色蒙层

    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show(): the first show runs onCreate, which sets the layout that
        // findViewById needs.
        startAnim();
        // Set again on every show, replacing any dismiss listener set elsewhere.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                endAnim();
            }
        });
    }

    private void startAnim() {
        // A show while already showing ends the running animator before a new one replaces it.
        endAnim();
        setCanceledOnTouchOutside(false);
        iv_ing = (ImageView) findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "iv_ing"));
        objectAnimator = ObjectAnimator.ofFloat(iv_ing, "rotation", 0.0f, 360.0f);
        objectAnimator.setDuration(duration);
        // With RESTART, each turn starts again from 0 degrees.
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();
    }

    private void endAnim() {
        // end() jumps to 360 degrees, which looks the same as 0. Clearing the fields makes the
        // next show build a fresh animator. The dismiss message arrives later, so a dismiss, show
        // and dismiss in one go reaches here twice, the second time with nothing to end.
        if (objectAnimator != null) {
            objectAnimator.end();
        }
        objectAnimator = null;
        iv_ing = null;
    }
}
