/*
 * Holds the user-facing error messages for configuration, accounts, anti-addiction, social logins,
 * payments and ads. It also holds one process-wide error object that carries a code, a message and
 * an optional extra value. Callers fill that object with setErrorInfo and setExtra, then read it
 * back with getIntValue, getErrorMsg or toJsonString. Because one instance is shared, each
 * setErrorInfo call overwrites the previous error. An extra set earlier stays attached until
 * setExtra is called again.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ObterexError {
    /**
     * These public static strings are messages that can be passed to setErrorInfo. Inside this
     * class, only ErrorUnspecific is used, as the default message.
     */
    public static String ErrorNone = "未知错误";//默认错误信息
    public static String PayCannel = "取消支付";//支付时提示取消
    public static String PayUnknow = "支付结果未知";

    public static String LoginCannel = "取消登录";
    public static String NetWorkUnuseed = "网络异常错误";//网络异常

   public static String SdkNotInstall = "SDK 初始化失败";//未调用sdk的init
    public static String FailedToConnectToConfigServer = "链接初始化参数服务器失败";//连接配置服务器失败
    public static String InvalidConfigRequestData = "获取初始化参数失败";//配置服务器的 requestdata 不对
    public static String FailedToParseConfig = "Parse config failed";//配置文件解析错误
    public static String InvalidConfigData = "Invalid game config";//配置文件数据不是一个合法的json

   public static String ReflectionError = "功能未开放，敬请期待";//反射错误

   /* Account errors */
    public static String WrongSignature = "验证错误";
    public static String WrongPassword = "密码错误";
    public static String EmailExisted = "邮箱已经是注册账号，请输入其它邮箱";
    public static String EmailNotFound = "邮箱未注册";
    public static String LoginFailed = "登录失败，账号或密码错误";
    public static String FailedChangePassword = "修改密码失败";
    public static String FailedToBindWithSocialID = "绑定失败";
    public static String AccountBoundToOther = "已经绑定过账号";
    public static String FailedToConnectToAccountServer = "链接账号服务器失败";
    public static String FailedToParseAccountResponse = "获取账号信息失败";

   /* CG user action tips */
    public static String CGErrorUserCancelAction = "用户取消操作";
    public static String CGErrorUserCanceIDVerticial = "用户取消实名认证";

   /* Anti-addiction tips */
    public static String AntiAddictionAdult        = "用户年龄超过18周岁";
    public static String AntiAddictionPeriodLimit  = "年龄不超过18周岁，22:00-次日8:00时间段不能上线";
    public static String AntiAddictionWorkdayOvertime = "未成年防沉迷提示: 玩太久了，该休息了";
    public static String AntiAddictionHolidayOvertime = "未成年防沉迷节假日提示: 也别玩太久了";

    /* Guest error tips */
    public static String GuestPeriodLimit = "游客用户，该时间段不能上线";
    public static String NeedBindIdCard = "需要用户绑定";
    public static String GuestPlayLimit = "游客用户，超时";

   /* Wechat sdk tips */
    public static String WechatClientIssue = "微信登录不支持";
    public static String WechatUserCancel = "取消授权";
    public static String WechatLoginFailed = "微信登录失败";
    public static String WechatDiffId = "WeChat: Inconsistent WeChat accounts";
    public static String WechatNotInWhiteList = "WeChat: Not in White List";
    public static String WechatAccountBoundToOther = "绑定失败，该微信已注册";
    public static String WechatGetUserDataFailed = "获取用户信息失败";
    public static String WechatException = "未定义异常";
    public static String WechatGetFriendsDataFailed = "获取好友列表信息失败";//微信好友权限申请失败
    public static String WechatPayFailed = "微信初始化失败，请清理微信应用缓存后再试";//微信请求pay请求失败
    public static String WechatPayInitFailed = "微信初始化失败";//微信获取key 失败
    public static String WechatCancel = "微信支付被取消";//微信支付取消


   /* QQ sdk tips */
    public static String QQUserCancel = "取消授权";//用户取消登录
   public static String QQLoginFailed = "QQ登录失败";//qq登录跳转失败
    public static String QQDiffId = "QQ支付请求服务器失败";
    public static String QQException = "QQ未定义异常";//qq登录异常
    public static String QQPayFailed = "QQ支付失败";
    public static String QQPayCancel = "QQ支付被取消";
    public static String QQPayRequest = "QQ支付未请求到参数";
    public static String QQPayAccountUnuse = "QQ支付账号被冻结";
    public static String QQPayRequestUnLogin = "QQ支付账号失效，请重新qq登录";
    public static String QQAccountBoundToOther = "绑定失败，该QQ已注册";


    /*taptap*/
    public static String TapTapUserCancel = "取消登陆";//taptap 点击取消登录
    public static String TapTapLoginFailed = "登陆失败";//taptap 登陆失败
    public static String TapTapAccountBoundToOther = "绑定失败，该账号已注册";
   
    /* Alipay sdk tips */
    public static String AlipayPayFailed = "支付宝支付失败";//支付宝请求pay请求失败
    public static String AlipayCancel = "支付宝支付取消";//支付宝支付取消

   /* Payment tips*/
    public static String PaymentGuessLimit = "游客用户，不可购买";//游客不可充值
    public static String PaymentIdCardVerificationFail = "身份验证错误，不可购买";//身份验证失败不可充值
    public static String PaymentChildLimit = "不支持0-8岁用户购买";//0-8岁用户不能充值
    /**
     * The age bands and amounts appear only in the message text; no limit is checked in this
     * class.
     */
    public static String PaymentJuniorLimit = "8-16岁用户单笔支付超过50元";//8-16岁用户单笔充值超过50元
    public static String PaymentJuniorTotalLimit = "8-16岁用户月累计支付超过200元";//8-16岁用户月累计充值超过200元
    public static String PaymentYoungLimit = "16-18岁用户单笔支付超过100元";//16-18岁用户单笔充值超过100元
    public static String PaymentYoungTotalLimit = "16-18岁用户月累计支付超过400元";//16-18岁用户月累计充值超过400元
    public static String PaymentOrderCreateFail = "预创建订单失败";
    public static String PaymentOrderNoExistError = "没有找到订单id";
    public static String PaymentOrderUrlError = "请求url没有找到";
    public static String UnsuccessfulPaymentResponsedata = "Payment server response invalid";



    /* Ads error tips */
    public static String AdFailNotLogin = "账号未登录";
    public static String AdIdNullError = "广告id不能为空";
    public static String AdLoadingAdFail = "TopOn广告加载失败";
    public static String AdShowAdFail = "TopOn广告展示失败";

    
   /* default error tips*/
    public static String ErrorUnspecific = "Unspecific error";


    /**
     * The shared instance is created lazily by getInstance. Because the constructor is private,
     * getInstance is the only way to obtain an ObterexError.
     */
    private static ObterexError mInstance = null;
    /**
     * The code reported before any setErrorInfo call, paired with ErrorUnspecific.
     */
    private int errorCode = 9999;
    private String errorMsg = ErrorUnspecific;
    /**
     * An optional payload, written to the JSON under "extra" only when it is non-null.
     * setErrorInfo does not clear it.
     */
    private Object extra;

    private ObterexError(){

    };
    /**
     * Checks for null once without locking, then again while holding the class lock, so a thread
     * that waited on the lock does not create a second instance.
     */
    public static ObterexError getInstance(){
        if(mInstance == null){
            synchronized (ObterexError.class) {
                if(mInstance == null){
                    mInstance = new ObterexError();

                }
            }
        }
        return mInstance;
    }

    /**
     * Overwrites the shared code and message and returns the shared instance, so calls can be
     * chained, for example getInstance().setErrorInfo(1001, LoginFailed).toJsonString(). The
     * message is stored exactly as given, including null.
     */
    public ObterexError setErrorInfo( int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        return mInstance;
    }

    public int getIntValue() {
        return errorCode;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public String getErrorMsg() {
        // Formatting with %s turns a null message into the text "null" rather than returning null.
        return String.format("%s", errorMsg);
    }

    /**
     * Puts errorCode and errorMsg into a new JSONObject, then adds "extra" only when it is set.
     * For example, after setErrorInfo(1001, "x") with no extra, the result holds errorCode 1001
     * and errorMsg "x". If a JSONException occurs, the stack trace is printed and null is
     * returned.
     */
    public String toJsonString() {
        String ret = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);

            if (extra != null) {
                json.put("extra", extra);
            }
            ret = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
