/*
 * A builder-style notice dialog. The setters store the title, content and listener, and show
 * builds a fresh Dialog from them on every call, so one SuperDialog can be shown again after its
 * fields change. Content goes through SystemUtil.setContentText, so HTML and line breaks are
 * rendered as in buildDialog.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A one-button notice: title, content and an OK button (layout fp__core_dialog, its negative
 * button hidden). The listener hears click(true, 0) for the button and click(false, -1) when the
 * dialog is cancelled with back.
 */
public class SuperDialog {

    public interface onDialogClickListener {
        void click(boolean isButtonClick, int position);
    }

    private final Activity activity;
    private String title;
    private String content;
    private onDialogClickListener listener;

    public SuperDialog(Activity activity) {
        this.activity = activity;
    }

    public SuperDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SuperDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public SuperDialog setListener(onDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "fp__core_dialog"));

        TextView titleView = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_title"));
        TextView contentView = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_content"));
        Button okButton = (Button) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_positive"));
        // The shared layout has two buttons, and only the positive one is used here.
        dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_negative")).setVisibility(View.GONE);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // Fixed at 14 sp, unlike buildDialog, whose caller chooses the size.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        SystemUtil.setContentText(contentView, content);

        okButton.setText(ResourceUtils.getString(activity, "fp__core_dialog_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so a press of the button gives
                // exactly one callback, click(true, 0).
                dialog.dismiss();
                // listener is read when the click happens, not when show ran. A later setListener
                // therefore still takes effect on a dialog that is already showing.
                if (listener != null) {
                    listener.click(true, 0);
                }
            }
        });
        // A Dialog can be cancelled by default, so back reaches this listener. The dialog is
        // already closing and needs no dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.click(false, -1);
                }
            }
        });
        dialog.show();
    }
}
