/*
 * Builds the SDK's dialogs. One is a two-button confirm dialog that is returned for the caller to
 * show; the other is a full-screen web page dialog shown at once on the UI thread. Both inflate
 * layouts and find their views by name through ResourceUtils. Both log an error and give up when
 * the activity is null. setContentText is shared with SuperDialog, so both render content the same
 * way.
 */
package com.obterex.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.wellaza.sdk.core.util.LogUtil;

public class SystemUtil {
    private static final String LOG_TAG = "SystemUtil";

    /**
     * A two-button dialog (layout fp__core_dialog), built but not shown. The title is hidden when
     * null or empty, the negative button when its text is. Content with HTML tags is shown as
     * HTML (its line breaks kept, its links clickable). The dialog can't be cancelled with back:
     * the runnables decide, and they dismiss it themselves. Null without an activity.
     */
    public static Dialog buildDialog(Activity activity, String title, String content,
                                     String positiveText, final Runnable onPositive,
                                     String negativeText, final Runnable onNegative, int textSizeSp) {
        if (activity == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "buildDialog: no activity");
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "fp__core_dialog"));
        // With cancelling off, back does nothing. If a button's runnable doesn't call dismiss, the
        // dialog stays open.
        dialog.setCancelable(false);

        TextView titleView = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_title"));
        TextView contentView = (TextView) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_content"));
        Button positiveButton = (Button) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_positive"));
        Button negativeButton = (Button) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_dialog_negative"));

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // The size is in scaled pixels, so it follows the user's font scale setting.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setContentText(contentView, content);

        // The positive button is always shown, even when its text is null or empty.
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: the runnable owns closing the dialog. The caller therefore
                // needs the returned Dialog to close it.
                if (onPositive != null) {
                    onPositive.run();
                }
            }
        });
        // With no text, the negative button is hidden and gets no listener, so onNegative never
        // runs.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNegative != null) {
                        onNegative.run();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Package-private so SuperDialog can share it. Null content shows as empty.
     */
    static void setContentText(TextView contentView, String content) {
        if (content == null) {
            content = "";
        }
        // Any text holding both < and > counts as HTML, even "a > b < c". Text with only one of
        // the two stays plain.
        if (content.contains("<") && content.contains(">")) {
            // HTML rendering collapses newlines, so they become <br> first. For example,
            // "Hi\n<b>OK</b>" shows on two lines, with OK in bold.
            contentView.setText(Html.fromHtml(content.replace("\n", "<br>")));
            // LinkMovementMethod makes taps on <a> links open them. The plain-text branch doesn't
            // need it.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setText(content);
        }
    }

    /**
     * Opens the page in a full-screen dialog (layout fp__core_webview_dialog) with a close
     * button. Links open inside it. Runs on the activity's UI thread; nothing happens without an
     * activity.
     */
    public static void showWebViewDialog(final Activity activity, final String url) {
        if (activity == null) {
            LogUtil.terminal(LogUtil.LogType.e, null, LOG_TAG, "showWebViewDialog: no activity");
            return;
        }
        // The Dialog and WebView are made on the UI thread, so the caller may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(ResourceUtils.getLayoutId(activity, "fp__core_webview_dialog"));
                WebView webView = (WebView) dialog.findViewById(ResourceUtils.getId(activity, "fp__core_webview"));
                // A plain WebViewClient keeps followed links inside this WebView instead of
                // handing them to a browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                dialog.findViewById(ResourceUtils.getId(activity, "fp__core_webview_close")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Set after show, on the shown window, so the dialog fills the screen instead of
                // keeping its default size.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "showWebViewDialog url = " + url);
            }
        });
    }
}
