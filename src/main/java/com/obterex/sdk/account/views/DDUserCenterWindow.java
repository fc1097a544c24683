/*
 * Builds and runs the account user-center popup for the current activity. The constructor inflates
 * the layout, dims the host window and wires the protocol links, the logout confirmation, the
 * phone, WeChat, QQ and TapTap bind buttons and the close button. reload switches the keyboard
 * mode and calls initData, which reads the session and platform ids into the mobile field and the
 * has* flags and then decides which binding rows appear and whether each shows a bound name or a
 * bind button. The logout handler reads those same fields, so its choice of warning depends on
 * reload having run first; the dismiss listener undoes the window dimming and the keyboard mode.
 */
package com.obterex.sdk.account.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.view.BindMobileDialog;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.StringUtils;
import com.obterex.sdk.utils.SystemUtil;

import java.util.List;

public class DDUserCenterWindow extends BaseWindow {

    @ViewBindId(id = "player_code_tv")
    private TextView player_code_tv; // 玩家id
    @ViewBindId(id = "logout_tv")
    private TextView logout_tv;
    @ViewBindId(id = "phone_tv")
    private TextView phone_tv; // 绑定的手机号

    @ViewBindId(id = "bind_tv")
    private TextView bind_tv;

    @ViewBindId(id = "wechat_name_tv")
    private TextView wechat_name_tv;

    @ViewBindId(id = "bind_wx_tv")
    private TextView bind_wx_tv;

    @ViewBindId(id = "qq_name_tv")
    private TextView qq_name_tv;

    @ViewBindId(id = "bind_qq_tv")
    private TextView bind_qq_tv;

    @ViewBindId(id = "tap_name_tv")
    private TextView tap_name_tv;

    @ViewBindId(id = "bind_tap_tv")
    private TextView bind_tap_tv;

    @ViewBindId(id = "privacy_pro_ll")
    private LinearLayout privacy_pro_ll;

    @ViewBindId(id = "user_server_pro_ll")
    private LinearLayout user_server_pro_ll;

    @ViewBindId(id = "player_phone_ll")
    private LinearLayout player_phone_ll;

    @ViewBindId(id = "player_wechat_ll")
    private LinearLayout player_wechat_ll;

    @ViewBindId(id = "bind_info_ll")
    private LinearLayout bind_info_ll;

    @ViewBindId(id = "player_code_ll")
    private LinearLayout player_code_ll;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;

    @ViewBindId(id = "player_phone_line")
    private View player_phone_line;

    @ViewBindId(id = "player_wechat_line")
    private View player_wechat_line;

    @ViewBindId(id = "player_qq_line")
    private View player_qq_line;

    @ViewBindId(id = "player_tap_line")
    private View player_tap_line;

    @ViewBindId(id = "player_qq_ll")
    private LinearLayout player_qq_ll;

    @ViewBindId(id = "player_tap_ll")
    private LinearLayout player_tap_ll;


    /**
     * initData only ever sets these flags to true, from platform ids containing "wx:", "qq:" or
     * "taptap:"; the logout handler and the row visibility tests in initData read them.
     */
    private boolean hasWechat;
    private boolean hasQQ;
    private boolean hasTapTap;
    private Dialog nonageDialog;

    public DDUserCenterWindow() {
        // The layout "dd_account_usercenter" is looked up by name through ResourceUtils and
        // inflated with no parent, then handed to BaseWindow with the DDUserCenter window id.
        super(((LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity().getBaseContext(), "dd_account_usercenter"), null), WindowId.DDUserCenter);

        // 透明度
        final android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is up; the dismiss
        // listener sets it back to 1.
        params.alpha = 0.4f;
        ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
        user_server_pro_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both protocol rows open the SDK's fixed protocol URL in a web view dialog on the
                // current activity.
                SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), ObterexSdk.USER_SERVER_PROTOCOL_URL);
            }
        });
        privacy_pro_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.showWebViewDialog(ContextUtils.getCurrentActivity(), ObterexSdk.USER_PRIVACY_PROTOCOL_URL);
            }
        });
        mCloseBt.setVisibility(View.VISIBLE);
        logout_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content;
                View dialog_view;
                // The mobile number and the has* flags are filled only by initData, which reload
                // calls. Until then they are empty or false, and the unbound warning layout is
                // chosen.
                if (TextUtils.isEmpty(mobile) && !hasQQ && !hasWechat && !hasTapTap) {
                    content = "<font color=#e64340>当前账户未绑定手机号或其他账号，<br>退出登录后当前游戏进度有可能丢失。</font>";
                    dialog_view = LayoutInflater.from(ContextUtils.getCurrentActivity()).
                            inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_login_out_binded_dialog"), null);
                } else {
                    content = "当前账户已绑定手机号或其他账号，<br>退出登录后当前游戏进度将被保存。";
                    dialog_view = LayoutInflater.from(ContextUtils.getCurrentActivity()).
                            inflate(ResourceUtils.getLayoutId(ContextUtils.getCurrentActivity(), "dd_login_out_dialog"), null);
                }

                TextView cancel = (TextView) dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "cancel"));
                TextView quickLogin = (TextView) dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "quick_login"));
                TextView warning_tx = (TextView) dialog_view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "warning_tx"));
                // Html.fromHtml is needed so the <br> becomes a line break and, in the unbound
                // case, the font tag colours the warning.
                warning_tx.setText(Html.fromHtml(content));
                // A fresh dialog is built on each logout tap; with outside touches disabled it
                // closes only through cancel or quick_login.
                final Dialog dialog = new Dialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
                dialog.setContentView(dialog_view);
                dialog.getWindow().setWindowAnimations(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));
                dialog.setCanceledOnTouchOutside(false);
                android.view.WindowManager.LayoutParams dialog_params = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
                dialog_params.gravity = Gravity.CENTER;
                dialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                quickLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm path dismisses the dialog, reports the user center as closed
                        // and only then logs out, so the close callback runs before the session
                        // ends.
                        dialog.dismiss();
                        ObterexAccount.getInstance().onCloseUserCenter();
                        ObterexAccount.getInstance().logout();
                    }
                });
            }
        });
        bind_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind-phone dialog uses the same fullscreen style and animation as the logout
                // dialog, is sized to its content, and is registered with WindowManager under
                // DialogId.BindPhone once shown.
                final BindMobileDialog dialog = new BindMobileDialog(ContextUtils.getCurrentActivity(), ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "fp__dialog_fullscreen"));
                dialog.getWindow().setWindowAnimations(ResourceUtils.getStyleId(ContextUtils.getCurrentActivity(), "popwin_anim"));
                dialog.setCanceledOnTouchOutside(false);
                android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                WindowManager.getInstance().addDialog(DialogId.BindPhone, dialog);
            }
        });
        bind_wx_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat, QQ and TapTap binding differ only in the account type passed to
                // ObterexAccount.bind.
                ObterexAccount.getInstance().bind(ObterexAccountType.WeChat);
            }
        });

        bind_qq_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.QQ);
            }
        });
        bind_tap_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObterexAccount.getInstance().bind(ObterexAccountType.TapTap);
            }
        });
        mCloseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first runs the account's queued jobs, then reports the close, then
                // dismisses, which fires the dismiss listener below.
                ObterexAccount.getInstance().runJobsInQueue();
                ObterexAccount.getInstance().onCloseUserCenter();
                dismiss();
            }
        });
        // The logout link is made visible only when the account enables it; otherwise it keeps its
        // visibility from the layout.
        if (ObterexAccount.getInstance().isEnableLogoutInUserCenter()) {
            logout_tv.setVisibility(View.VISIBLE);
        }
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                android.view.WindowManager.LayoutParams params = ContextUtils.getCurrentActivity().getWindow().getAttributes();
                params.alpha = 1f;
                ContextUtils.getCurrentActivity().getWindow().setAttributes(params);
                // Puts the keyboard mode back to ADJUST_RESIZE, undoing the ADJUST_PAN set in
                // reload.
                ContextUtils.getCurrentActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
    }

    /**
     * Both fields are set only by initData.
     */
    private List<String> platformids;
    private String mobile;

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    @Override
    public void windowFinish() {
    }

    @Override
    public String getWindowType() {
        // Yields "DDUserCenterWindow", the simple class name.
        return DDUserCenterWindow.class.getSimpleName();
    }

    @Override
    public void reload() {
        // ADJUST_PAN is used while the user center is shown and reverted by the dismiss listener.
        ContextUtils.getCurrentActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initData();
    }

    private void initData() {
        ObterexAccount account = ObterexAccount.getInstance();
        ObterexSession session = account.getSession();
        // The list of enabled social types gates every binding row: a row can appear only if its
        // key ("mobile", "wechat", "qq", "taptap") is present.
        List<String> typelist = ObterexSdk.getSocialTypeList();
        ObterexAccountType type = session.getAccountType();
        platformids = account.getPlatofrmIds();
        mobile = session.getMobile();
        // Matching uses contains, so a prefix anywhere in the id counts, and the else-if chain
        // lets each id set at most one flag; for example "wx:123" sets hasWechat only.
        for (String pid : platformids) {
            if (pid.contains("wx:")) {
                hasWechat = true;
            } else if (pid.contains("qq:")) {
                hasQQ = true;
            } else if (pid.contains("taptap:")) {
                hasTapTap = true;
            }
        }
        if (!typelist.contains("mobile")) {
            player_phone_ll.setVisibility(View.GONE);
            player_phone_line.setVisibility(View.GONE);
        } else {
            player_phone_ll.setVisibility(View.VISIBLE);
            player_phone_line.setVisibility(View.VISIBLE);
        }
        // Since && binds tighter than ||, the row shows when "wechat" is enabled and either the
        // account is Express with no QQ, TapTap or mobile, or it logged in with WeChat, or a wx id
        // exists. Example: an Express account with a mobile number and no wx id hides this row.
        if (typelist.contains("wechat") && (type == ObterexAccountType.Express && !hasQQ && !hasTapTap && TextUtils.isEmpty(mobile) || type == ObterexAccountType.WeChat || hasWechat)) {
            player_wechat_ll.setVisibility(View.VISIBLE);
            player_wechat_line.setVisibility(View.VISIBLE);
        } else {
            player_wechat_ll.setVisibility(View.GONE);
            player_wechat_line.setVisibility(View.GONE);
        }
        // Same rule as the WeChat row with the roles swapped: Express with no WeChat, TapTap or
        // mobile, a QQ login, or an existing qq id.
        if (typelist.contains("qq") && (type == ObterexAccountType.Express && !hasWechat && !hasTapTap && TextUtils.isEmpty(mobile) || type == ObterexAccountType.QQ || hasQQ)) {
            player_qq_ll.setVisibility(View.VISIBLE);
            player_qq_line.setVisibility(View.VISIBLE);
        } else {
            player_qq_ll.setVisibility(View.GONE);
            player_qq_line.setVisibility(View.GONE);
        }
        // Same rule again for TapTap: Express with no QQ, WeChat or mobile, a TapTap login, or an
        // existing taptap id.
        if (typelist.contains("taptap") && (type == ObterexAccountType.Express && !hasQQ && !hasWechat && TextUtils.isEmpty(mobile) || type == ObterexAccountType.TapTap || hasTapTap)) {
            player_tap_ll.setVisibility(View.VISIBLE);
            player_tap_line.setVisibility(View.VISIBLE);
        } else {
            player_tap_ll.setVisibility(View.GONE);
            player_tap_line.setVisibility(View.GONE);
        }
        // An empty or missing fpid shows as an empty string.
        player_code_tv.setText(TextUtils.isEmpty(session.getFpid()) ? "" : session.getFpid());
        // The number replaces the bind button only if the phone row is visible and a mobile
        // exists; otherwise both views keep their layout state.
        if (player_phone_ll.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mobile)) {
            // Only 11-character numbers go through StringUtils.maskPhoneNumber. Any other length
            // is shown unchanged.
            phone_tv.setText(mobile.length() == 11 ? (StringUtils.maskPhoneNumber(mobile)) : mobile);
            phone_tv.setVisibility(View.VISIBLE);
            bind_tv.setVisibility(View.GONE);
        }
        if (player_wechat_ll.getVisibility() == View.VISIBLE) {
            // Every matching id writes the same session name, so several wx ids give the same
            // result as one; an empty name falls back to the fixed bound label.
            for (String pid : platformids) {
                if (pid.contains("wx:")) {
                    String name = session.getSnsName();
                    wechat_name_tv.setText(TextUtils.isEmpty(name) ? "已绑定" : name);
                    wechat_name_tv.setVisibility(View.VISIBLE);
                    bind_wx_tv.setVisibility(View.GONE);
                }
            }
        }
        if (player_qq_ll.getVisibility() == View.VISIBLE) {
            for (String pid : platformids) {
                // Unlike the WeChat and TapTap rows, the QQ row only swaps visibility and never
                // sets qq_name_tv's text.
                if (pid.contains("qq:")) {
                    qq_name_tv.setVisibility(View.VISIBLE);
                    bind_qq_tv.setVisibility(View.GONE);
                }
            }
        }
        if (player_tap_ll.getVisibility() == View.VISIBLE) {
            for (String pid : platformids) {
                if (pid.contains("taptap:")) {
                    // TapTap reads the same single session SNS name as WeChat, so when both rows
                    // are bound they show the same name.
                    String name = session.getSnsName();
                    tap_name_tv.setText(TextUtils.isEmpty(name) ? "已绑定" : name);
                    tap_name_tv.setVisibility(View.VISIBLE);
                    bind_tap_tv.setVisibility(View.GONE);
                }
            }
        }
    }

}
