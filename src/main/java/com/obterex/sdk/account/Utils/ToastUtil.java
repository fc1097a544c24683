/*
 * Shows a short message in a popup centred over the current activity, or over a registered dialog
 * while that dialog is showing. One shared instance holds the registered dialog through a weak
 * reference, and each toastMessage call reads it again. toastMessage inflates a one-line layout,
 * schedules the popup to close 1500 ms later, and then posts the show to the target window's
 * content view. Any exception while building or showing the popup is printed, and nothing is
 * shown.
 */
package com.obterex.sdk.account.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /** Held weakly, so a closed dialog and its finished activity can be freed. */
    private WeakReference<Dialog> mDialog = new WeakReference<>(null);


    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialisation
     * creates exactly one ToastUtil, even across threads.
     */
    private static class ToastUtilHolder {
        private static final ToastUtil toastUtil = new ToastUtil();
    }

    public static ToastUtil getInstance() {
        return ToastUtilHolder.toastUtil;
    }

    /**
     * 如果toast 显示在dialog上面， 传进来的参数是需要显示的dialog
     */
    public void setDialog(Dialog mDialog) {
        // Replaces any earlier dialog. Passing null clears it, so later toasts go over the
        // activity window.
        this.mDialog = new WeakReference<>(mDialog);
    }

    public void toastMessage(final String message) {
        // The activity is needed even when the dialog window is chosen, because the inflater and
        // the animation style are both looked up from it.
        final Activity activity = ContextUtils.getCurrentActivity();
        Window window;
        Dialog dialog = mDialog.get();
        // A dialog that is still registered but has been dismissed fails this check, so the toast
        // falls back to the activity window.
        if (dialog != null && dialog.isShowing()) {
            window = dialog.getWindow();
        } else {
            window = activity.getWindow();
        }

        try {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View toast_view = layoutInflater.inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "toast_show_view"), null);
            TextView tv = (TextView) toast_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "textItem"));
            tv.setText(message);

            // This constructor leaves the popup at 0 by 0, so the size must be set on the next two
            // lines or nothing is visible.
            final PopupWindow toast = new PopupWindow(toast_view);
            toast.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            toast.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            toast.setAnimationStyle(ResourceUtils.getStyleId(activity, "toast_center_anim"));
            // new Handler() binds to the calling thread's Looper, so toastMessage must run on a
            // Looper thread. Callers in this module wrap it in ThreadUtils.runOnUiThread. The 1500
            // ms starts before the show is posted, and the isShowing guard skips a popup that was
            // never shown or is already gone.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (toast != null && toast.isShowing()) {
                        toast.dismiss();
                    }

                }

            }, 1500);
            Rect rectangle = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            final View popview = window.getDecorView().findViewById(android.R.id.content);
            // showAtLocation needs the anchor view's window. A posted runnable waits until the
            // view is attached, so the show happens after the current frame's work.
            popview.post(new Runnable() {
                public void run() {
                    toast.showAtLocation(popview, Gravity.CENTER, 0, 0);
                }
            });
        } catch (Exception e) {
            // A missing layout, id or style resource lands here, and only the stack trace is
            // printed.
            e.printStackTrace();
        }

    }

}
