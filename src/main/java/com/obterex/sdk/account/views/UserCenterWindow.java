/*
 * Builds the user-center popup. It shows the session's fpid and account details, and wires the
 * controls for the protocol pages, logout behind a confirmation dialog, phone/WeChat/QQ binding,
 * password change and closing. reload works out the info text and which bind buttons are visible
 * from the session's account type, its mobile number, the account's platform ids and the SDK's
 * social login list. The constructor calls reload once, after all listeners are set. The phone
 * bind button sets WindowManager's modify-secret type before opening the phone registration
 * window; this is the same type that SetMobilePasswordWindow reads to choose its request.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;
import com.obterex.sdk.utils.SystemUtil;

import java.util.List;

public class UserCenterWindow extends BaseWindow {
    /**
     * reload sets this to true only when a quick account has no phone and no platform ids; it sets
     * it to false when a WeChat or QQ account is offered phone linking.
     */
    private boolean mIsBind = false;
    /**
     * Recomputed on each reload from whether the SDK's social login list contains "mobile".
     */
    private boolean hasmobileLogin = false;

    @ViewBindId(id = "com_obterex_sdk_account_close_button")
    public ImageButton mCloseBt;
    @ViewBindId(id = "com_obterex_sdk_account_title_tv")
    public TextView mTitle;
    @ViewBindId(id = "com_obterex_sdk_account_back_button")
    public ImageButton mBackBt;

    @ViewBindId(id = "user_server_pro")
    private TextView serverTx;
    @ViewBindId(id = "privacy_pro")
    private TextView privacyTx;
    @ViewBindId(id = "dd_account_bound_info")
    private TextView boundInfoField;
    @ViewBindId(id = "dd_account_bind_account_button")
    private Button bindBtn;
    @ViewBindId(id = "dd_account_bind_wechat_button")
    private Button bindWcBtn;
    @ViewBindId(id = "dd_account_bind_qq_button")
    private Button bindQQBtn;
    @ViewBindId(id = "dd_account_change_password_button")
    private Button changePasswordBtn;
    @ViewBindId(id = "dd_account_mobile_info")
    private TextView moblieInfoField;
    @ViewBindId(id = "dd_account_fpid")
    private TextView fpidField;
    @ViewBindId(id = "dd_account_logout_clickable")
    private RelativeLayout logoutClickable;
    /**
     * Kept in a field so that the dialog's own button actions can dismiss it; it is rebuilt on
     * each logout click.
     */
    private Dialog secondEnter;

    //// 初始化
    private static View inflateView() {
        Activity activity = ContextUtils.getCurrentActivity();
        LayoutInflater mLiInflater = (LayoutInflater) activity
                .getBaseContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        return mLiInflater.inflate(ResourceUtils.getLayoutId(activity, "dd_account_user_center"), null);
    }

    public UserCenterWindow() {
        super(inflateView(), WindowId.UserCenter);
        final Activity activity = ContextUtils.getCurrentActivity();
        // Fills the annotated view fields from the inflated layout; every field use below depends
        // on this running first.
        ViewBindUtils.BindAnalyz(this, view);
        mTitle.setText("用户中心");
        mTitle.setVisibility(View.VISIBLE);
        mCloseBt.setVisibility(View.VISIBLE);
        // A null transformation method turns off the default all-caps button styling, so the
        // labels show exactly as set.
        bindBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        //协议
        serverTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.showWebViewDialog(activity, ObterexSdk.USER_SERVER_PROTOCOL_URL);
            }
        });
        privacyTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.showWebViewDialog(activity, ObterexSdk.USER_PRIVACY_PROTOCOL_URL);
            }
        });
        // 登出
        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //二次确认登出
                secondEnter = SystemUtil.buildDialog(activity, null, "登出当前账号？", "确定", new Runnable() {
                    @Override
                    public void run() {
                        secondEnter.dismiss();
                        // On confirm, the user-center close hook runs before logout.
                        ObterexAccount.getInstance().onCloseUserCenter();
                        ObterexAccount.getInstance().logout();
                    }
                }, "取消", new Runnable() {
                    @Override
                    public void run() {
                        secondEnter.dismiss();
                    }
                }, 14);
                // The dialog is shown only if buildDialog returned one.
                if (secondEnter != null) {
                    secondEnter.show();
                }

            }
        });
        // 绑定按钮，进入手机注册绑定窗口。
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only quick, WeChat and QQ accounts set a mode here; for any other account type
                // the registration window opens with whichever type was set last.
                switch (ObterexAccount.getInstance().getSession().getAccountType()) {
                    case Express:
                        // 快速绑定
                        WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.QUICK_BINDING);
                        break;
                    case WeChat:
                    case QQ:
                        // 第三方关联
                        WindowManager.getInstance().setModifySecreteType(WindowManager.ModifySecreteType.LINKING);
                        break;
                }
                WindowManager.getInstance().showWindow(WindowId.MobileRegister);
            }
        });
        bindWcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.WeChat);
            }
        });
        bindQQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().bind(ObterexAccountType.QQ);
            }
        });

        // reload, called at the end of the constructor, sets this button's visibility again for
        // every account type its switch lists, so this check lasts only for types that switch does
        // not name.
        ObterexSession session = ObterexAccount.getInstance().getSession();
        // 设置修改密码按钮的显示状态。
        if (session.getAccountType().equals(
                ObterexAccountType.WeChat)
                || session.getAccountType().equals(
                ObterexAccountType.Express) || !ObterexAccount.getInstance().isEnableChangePassword()
                ) {
            changePasswordBtn.setVisibility(View.GONE);
        }
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showChangePassword();
            }
        });
        mCloseBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued jobs run and the close hook fires before the window is dismissed.
                ObterexAccount.getInstance().runJobsInQueue();
                ObterexAccount.getInstance().onCloseUserCenter();
                dismiss();
            }
        });
        // The logout row is only ever made visible here; when logout is disabled, it keeps the
        // visibility from the layout.
        if (ObterexAccount.getInstance().isEnableLogoutInUserCenter()) {
            logoutClickable.setVisibility(View.VISIBLE);
        }

        reload();
    }

    @Override
    public void reload() {
        ObterexAccount fpAccount = ObterexAccount.getInstance();
        ObterexSession session = fpAccount.getSession();
        Activity activity = ContextUtils.getCurrentActivity();
        // The resource format receives the fpid with a full-width colon in front; for example,
        // fpid 1001 becomes the argument "：1001".
        String format = ResourceUtils.getString(activity, "fp__account_usercenter_your_fpid");
        fpidField.setText(String.format(format, "：" + session.getFpid()));
        ObterexAccountType acctype = session.getAccountType();
        String bindmsg = "";
        String mobile = session.getMobile();

        // All three bind buttons are hidden first, so each reload starts hidden and only the
        // switch below shows them again.
        bindBtn.setVisibility(View.GONE);
        bindWcBtn.setVisibility(View.GONE);
        bindQQBtn.setVisibility(View.GONE);
        List<String> typelist = ObterexSdk.getSocialTypeList();
        hasmobileLogin = typelist.contains("mobile");
        switch(acctype) {
            case Email:
                boundInfoField.setVisibility(View.VISIBLE);
                boundInfoField.setText(String.format("您的邮箱：%s", session.getEmail()));
                changePasswordBtn.setVisibility(ObterexAccount.getInstance().isEnableChangePassword() ? View.VISIBLE : View.GONE);
                break;
            case Mobile:
                boundInfoField.setText(String.format("您的手机号：%s", session.getMobile()));
                boundInfoField.setVisibility(View.VISIBLE);
                changePasswordBtn.setVisibility(View.GONE);
                break;
            case WeChat:
                boundInfoField.setVisibility(View.VISIBLE);
                boundInfoField.setText(String.format("您的微信昵称：%s", session.getSnsName()));
                changePasswordBtn.setVisibility(View.GONE);

                // A WeChat account with no phone is offered linking only when mobile login is
                // enabled; if it already has a phone, the number is added to the info text
                // instead.
                if (TextUtils.isEmpty(mobile) && hasmobileLogin ){
                    bindBtn.setText("关联手机号");
                    bindBtn.setVisibility(View.VISIBLE);
                    mIsBind = false;
                }else if (!TextUtils.isEmpty(mobile)){
                    // Appends to the nickname text set just above, which gives a two-line field.
                    String infoText = boundInfoField.getText().toString();
                    boundInfoField.setText(String.format("%s\n关联手机号：%s",infoText,mobile));
                    bindBtn.setVisibility(View.GONE);
                }else {
                    bindBtn.setVisibility(View.GONE);
                }
                break;
            case QQ:
                boundInfoField.setVisibility(View.VISIBLE);
                // QQ shows its social platform name in parentheses rather than a nickname.
                boundInfoField.setText("(" + acctype.getSocialPlatform() + ")");
                changePasswordBtn.setVisibility(View.GONE);

                if (TextUtils.isEmpty(mobile) && hasmobileLogin ){
                    bindBtn.setText("关联手机号");
                    bindBtn.setVisibility(View.VISIBLE);
                    mIsBind = false;
                }else  if (!TextUtils.isEmpty(mobile)){
                    String infoText = boundInfoField.getText().toString();
                    boundInfoField.setText(String.format("%s\n关联手机号:%s",infoText,mobile));
                    bindBtn.setVisibility(View.GONE);
                }else {
                    bindBtn.setVisibility(View.GONE);
                }
                break;
            case Express:
                // A quick account's info follows this order: a bound phone first, then platform
                // ids, and only when neither exists are the bind buttons shown.
                if (!TextUtils.isEmpty(mobile)){
                    bindmsg = "您已经绑定过手机号:"+mobile;
                }else {
                    List<String> platofrmids = fpAccount.getPlatofrmIds();
                    if(platofrmids!=null&&platofrmids.size()>0){
                        // The last matching id wins; for example, ["qq:1", "wx:2"] ends with the
                        // WeChat message.
                        for (String ele: platofrmids){
                            if (ele.contains("qq:")){
                                bindmsg = "您已经绑定过qq";
                            }else if (ele.contains("wx:")){
                                bindmsg = "您已经绑定过微信";
                            }
                        }
                    }else {
                        if (typelist != null && typelist.size() > 0) {
                            // One button is shown for each known login type in the list; other
                            // type strings are ignored.
                            for (String loginType: typelist) {
                                switch (loginType){
                                    case "mobile":
                                        bindBtn.setText("绑定手机号");
                                        bindBtn.setVisibility(View.VISIBLE);
                                        break;
                                    case "wechat":
                                        bindWcBtn.setVisibility(View.VISIBLE);
                                        break;
                                    case "qq":
                                        bindQQBtn.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                        mIsBind = true;
                    }
                }
                // If no binding was found, the info field is hidden rather than shown empty.
                if (!TextUtils.isEmpty(bindmsg)){
                    boundInfoField.setVisibility(View.VISIBLE);
                    boundInfoField.setText(bindmsg);
                }else {
                    boundInfoField.setVisibility(View.GONE);
                }
                changePasswordBtn.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    @Override
    public void windowFinish() {

    }


    @Override
    public String getWindowType() {

        // Returns "UserCenterWindow".
        return UserCenterWindow.class.getSimpleName();
    }

    @Override
    protected boolean canBeClosedByUser() {
        // Lets the user close this window, as the close button above also does.
        return true;
    }
}
