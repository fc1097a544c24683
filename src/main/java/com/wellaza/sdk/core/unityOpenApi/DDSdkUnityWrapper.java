/*
 * Bridges a Unity game to the native DDSdk singleton: Unity calls the static methods here with
 * plain values or JSON text, and each one forwards to DDSdk, BiTraceManager, DDTGATraceManager or
 * DDShareSDK. Results flow back through UnityPlayer.UnitySendMessage, addressed to the object name
 * held in gameObject and to a fixed method name such as onDDSdkLoginSuccess, mostly with a JSON
 * string as payload. The init, share and pay listeners are shared static objects, while login,
 * submit-user-info and exit build a new anonymous listener per call. setGameObject should run
 * first, since it stores the receiver name and registers the init and share listeners. Malformed
 * JSON is caught and mostly only printed; ddOpenSDKPay is the only parser that reports the failure
 * to Unity.
 */
package com.wellaza.sdk.core.unityOpenApi;

import android.content.Context;
import android.text.TextUtils;

import com.wellaza.ddsharelib.DDQQShare;
import com.wellaza.ddsharelib.DDShareSDK;
import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.InternationlApi;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.tga.DDTGATraceManager;
import com.wellaza.sdk.core.customer.Delegate;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.proguardkeep.Proguard;
import com.wellaza.sdk.core.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 当前类为SDK接入，导出的外部包装类
 */

public class DDSdkUnityWrapper implements Proguard {


    /**
     * Name of the Unity scene object that receives every UnitySendMessage call in this class. All
     * callbacks read it when they fire, not when they are created, so a later setGameObject call
     * redirects listeners that are already registered.
     */
    private static String gameObject;
    private static String TAG = DDSdkUnityWrapper.class.getSimpleName();

    /**
     * Call this before ddOpenSDKInit: it is the only place in this class that registers
     * initCallBack and shareCallBack with DDSdk, so init, logout, account-switch and share results
     * have no Unity route until it has run.
     */
    public static void setGameObject(String _gameObject) {

        gameObject = _gameObject;
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "setGameObject:" + _gameObject);

        // Static field initializers finish before any static method of the class can run, so
        // initCallBack and shareCallBack are already built here even though they are declared
        // further down.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(initCallBack);
        DDSdk.getInstance().ddOpenRegisterShareCallBack(shareCallBack);
    }

    /**
     * 配置两套远程地址
     *
     * @param passportUrl
     * @param paymentUrl
     */
    public static void ddOpenSDKSetRemateUrl(String passportUrl, String paymentUrl) {

        // Static call: it does not go through DDSdk.getInstance(), so it can be made before
        // initialization.
        DDSdk.setRemoteUrl(passportUrl, paymentUrl);

    }


    /**
     * 初始化
     */
    public static void ddOpenSDKInit() {
        DDSdk.getInstance().ddOpenInit();
    }

    /**
     * 调起SDK登录接口
     *
     */
    public static void ddOpenSDKLogin() {
        // A new anonymous LoginCallBack is created per login call; its three outcomes map to the
        // Unity methods onDDSdkLoginSuccess, onDDSdkLoginFail and onDDSdkLoginCancel.
        DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String fpid, String sessionKey, String msg) {

                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native  onDDSdkLoginSuccess :" + fpid + "--" + sessionKey);

                // Success payload shape is {"fpid":...,"sessionKey":...,"msg":...}; with org.json,
                // putting a null value drops that key instead of writing null, so a missing
                // sessionKey simply leaves the key out.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fpid", fpid);
                    jsonObject.put("sessionKey", sessionKey);
                    jsonObject.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginSuccess", jsonObject.toString());
            }

            @Override
            public void failed(String msg) {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native  onDDSdkLoginFail :" + msg);
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginFail", msg);
            }

            @Override
            public void cancelled() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native  onDDSdkLoginCancel ");
                // Only logs the null receiver; the cancel message below is still sent either way.
                if (gameObject == null) LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native  onDDSdkLoginCancel gameobject ==null");
                // The payload is the fixed text "cannel" as it stands; Unity code that compares
                // this string must use the same spelling.
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLoginCancel", "cannel");
            }
        });
    }

    /**
     * @return 获取用户的身份信息
     */
    public static String ddOpenSDKGetUserSession() {

        return DDSdk.getInstance().ddOpenGetUserSession();
    }

    /**
     * @parms strParam 调用支付功能，所需订单参数，和充值参数均包装在strParam中
     */
    public static void ddOpenSDKPay(String strParam) {

        // Expects one JSON object holding both order and role fields; every key read with
        // getString or getInt is required, and only fpAppserverid is optional.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay:" + strParam);

        OrderParams orderParams = new OrderParams();
        try {
            // Any missing required key or non-numeric value for an int field throws JSONException,
            // which skips ddOpenPay entirely and jumps to the catch below. For example, a payload
            // lacking "vip" never reaches the pay call and Unity gets onDDSdkPayFail instead.
            JSONObject jsonObject = new JSONObject(strParam);
            orderParams.setOrderNum(jsonObject.getString("orderNum"));
            orderParams.setPrice(jsonObject.getString("amount"));    //设置金额
            // org.json getInt also accepts numeric strings, so "appserverid":"12" and
            // "appserverid":12 both yield 12, while "abc" throws.
            orderParams.setServerId(jsonObject.getInt("appserverid"));  //服务器id
            // Checked with has() so games that omit fpAppserverid can still pay; in that case
            // setAppServerId is never called and OrderParams keeps its own default.
            if (jsonObject.has("fpAppserverid"))
                orderParams.setAppServerId(jsonObject.getInt("fpAppserverid"));
            orderParams.setExchangeRate(jsonObject.getInt("exchangeRate"));    //汇率

            orderParams.setProductId(jsonObject.getString("productId"));
            orderParams.setProductCount(jsonObject.getInt("productCount"));
            orderParams.setProductName(jsonObject.getString("productName"));
            orderParams.setProductDesc(jsonObject.getString("productDesc"));
            orderParams.setGameExtra(jsonObject.getString("through_cargo"));

            orderParams.setBalance(jsonObject.getString("balance"));
            orderParams.setVip(jsonObject.getString("vip"));
            orderParams.setLv(jsonObject.getString("lv"));
            orderParams.setPartyName(jsonObject.getString("partyName"));
            orderParams.setRoleName(jsonObject.getString("roleName"));
            orderParams.setRoleId(jsonObject.getString("roleId"));
            orderParams.setServerName(jsonObject.getString("serverName"));
            orderParams.setCompany(jsonObject.getString("company"));
            orderParams.setCurrencyName(jsonObject.getString("currencyName"));

            // Results of the payment arrive through the shared payCallBack, the same instance that
            // ddOpenSDKSetProductIds registers.
            DDSdk.getInstance().ddOpenPay(orderParams, payCallBack);
        } catch (JSONException e) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay exception:" + e.getMessage());
            // Parse errors are reported under the same Unity method as real payment failures, so
            // Unity sees the JSON error text as the failure message.
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", e.getMessage());
        }
    }

    /**
     * SDK注销接口
     */
    public static void ddOpenSDKLogout() {
        DDSdk.getInstance().ddOpenLogOut();
    }

    /**
     * @return 判断SDK是否初始化结束
     */
    public static boolean ddOpenSDKCheckInit() {
        return DDSdk.getInstance().ddOpenCheckInit();
    }

    /**
     * @return Boolean 是否已经登陆
     */
    public static boolean ddOpenSDKCheckLogin() {
        return DDSdk.getInstance().ddOpenCheckLogin();
    }

    /**
     * @return 用户的唯一身份id
     */
    public static String ddOpenSDKGetUid() {
        return DDSdk.getInstance().ddOpenGetUid();
    }

    /**
     * @return 获取用户的登陆会话内容（用于游戏侧向服务器传递用）
     */
    public static String ddOpenSDKGetToken() {
        return DDSdk.getInstance().ddOpenGetToken();
    }

    /**
     * @return 获取渠道id
     */
    public static int ddOpenSDKGetChannelId() {
        // Returns the numeric channel id that setSDKLanguage also checks before applying a
        // language.
        return DDSdk.getInstance().getChannelId();
    }

    /**
     * @return 获取渠道名称
     */
    public static String ddOpenSDKGetChannelName() {
        return DDSdk.getInstance().ddGetChannelName();
    }

    // for unity method
    public static boolean ddOpenIsMethodSupported(String methodName, String classPath) {

        // Both this and the run methods below take a method name plus a class path and pass them
        // on to DDSdk unchanged; Unity can use this check before calling them.
        return DDSdk.getInstance().ddOpenIsMethodSupported(methodName, classPath);
    }

    /**
     * A NoSuchMethodException from DDSdk is only printed, so Unity gets no signal that nothing
     * ran.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String classPath) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, classPath);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * When Unity passes only two arguments, Java overload resolution picks the non-varargs version
     * above, so this one runs only when extra params are given.
     */
    public static void ddOpenRunSupportedMethod(String methodName, String classPath, Object... params) {
        try {
            DDSdk.getInstance().ddOpenRunSupportedMethod(methodName, classPath, params);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts whatever DDSdk returns to text with String.valueOf so Unity always receives a
     * string; if the lookup throws NoSuchMethodException the trace is printed and null is
     * returned.
     */
    public static String ddOpenMethodReturnStr(String methodName, String classPath) {

        try {
            return String.valueOf(DDSdk.getInstance().ddOpenRunSupportedMethodHasReturn(methodName, classPath));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same as the two-argument version, with params passed through to DDSdk for the invoked
     * method.
     */
    public static String ddOpenMethodReturnStr(String methodName, String classPath, Object... params) {

        try {
            return String.valueOf(DDSdk.getInstance().ddOpenRunSupportedMethodHasReturn(methodName, classPath, params));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * 更新用户信息
     *
     * @param type  用户数据Type
     * @param param 用户数据内容
     */
    public static void ddOpenSDKSubmitUserInfo(int type, String param) {

        DDSdk.UserInfoType infoType;
        // Maps the Unity integer to a UserInfoType: 0 CREATE_ROLE, 1 LOGIN, 2 ROLE_LEVEL_CHANGE, 3
        // EXIST. Any other value, for example 7 or -1, falls to ROLE_LEVEL_CHANGE instead of being
        // rejected.
        switch (type) {
            case 0:
                infoType = DDSdk.UserInfoType.CREATE_ROLE;
                break;
            case 1:
                infoType = DDSdk.UserInfoType.LOGIN;
                break;
            case 2:
                infoType = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
            case 3:
                infoType = DDSdk.UserInfoType.EXIST;
                break;
            default:
                infoType = DDSdk.UserInfoType.ROLE_LEVEL_CHANGE;
                break;
        }


        UserInfo userInfo = new UserInfo();
        try {
            // Fields are filled in order, and a missing key throws at that point; the setters that
            // ran before it keep their values. If "roleId" is missing, balance, lv, partyName and
            // roleCreateTime are set and the rest stay at UserInfo defaults.
            JSONObject jsonObject = new JSONObject(param);
            userInfo.setBalance(jsonObject.getString("balance"));
            userInfo.setLv(jsonObject.getString("lv"));
            userInfo.setPartyName(jsonObject.getString("partyName"));
            userInfo.setRoleCreateTime(jsonObject.getString("roleCreateTime"));
            userInfo.setRoleId(jsonObject.getString("roleId"));
            userInfo.setRoleName(jsonObject.getString("roleName"));
            userInfo.setVip(jsonObject.getString("vip"));
            // zoneId is the only int field here; a non-numeric value throws and leaves zoneName
            // unset.
            userInfo.setZoneId(jsonObject.getInt("zoneId"));
            userInfo.setZoneName(jsonObject.getString("zoneName"));
        } catch (JSONException e) {
            // The exception is only printed, and the submit below still runs with the partly
            // filled or empty UserInfo.
            e.printStackTrace();
        }

        // Unity gets onDDSDKComplete with "success" only when DDSdk calls onComplete; this
        // listener has no failure path.
        DDSdk.getInstance().ddOpenSubmitUserInfo(infoType, userInfo, new SDKInterface.CompleteCallBack() {
            @Override
            public void onComplete() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onDDSDKComplete");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKComplete", "success");
            }
        });
    }

    /**
     * 设置登陆方式
     *
     * @param loginType 登陆方式
     */
    public static void ddOpenSDKSetLginType(int loginType) {
        DDSdk.getInstance().setLoginType(loginType);
    }

    /**
     * Takes a JSON array of product ids, for example ["gem_1","gem_2"], and hands DDSdk a list of
     * their string forms.
     */
    public static void ddOpenSDKSetProductIds(String productIdsJson) {

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, String.format("unity ddOpenSDKSetProductIds:%s", productIdsJson));

        // The shared pay callback is registered before the product list is parsed. It therefore
        // stays in place even when productIdsJson is malformed and the product ids are left unchanged.
        DDSdk.getInstance().ddOpenSetPayCallBack(payCallBack);

        try {
            // A string that is not a JSON array throws here, so setProductIds is never called and
            // any earlier list in DDSdk is left as it was.
            JSONArray jsonArray = new JSONArray(productIdsJson);
            if (jsonArray != null) {
                ArrayList<String> resultList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element into text, so a numeric entry such as 101
                    // becomes "101" rather than being skipped.
                    String productId = jsonArray.optString(i);
                    if (productId != null) {
                        resultList.add(productId);
                    }
                }
                // The list is rebuilt on each call and passed whole, in array order, including
                // duplicates.
                DDSdk.getInstance().setProductIds(resultList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void ddOpenSDKExit() {
        // Runs the SDK's back-press exit flow; the two callbacks tell Unity whether the channel
        // shows its own exit view or the game must show one.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onChannelHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onChannelHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkChannelHasExitView", "ChannelHasExitView");
            }

            @Override
            public void onGameHasExitView() {
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "onGameHasExitView");
                UnityPlayer.UnitySendMessage(gameObject, "onDDSdkGameHasExitView", "GameHasExitView");
            }
        });
    }

    /**
     * app_update 注册监听自定义事件
     *
     * @param eventName      注册应用程序触发事件名
     * @param JsonProperties json描述的一个事件对应的属性(包含多个key value)
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiCustome(String eventName, String JsonProperties) {
        // TextUtils.isEmpty treats both null and "" as empty, so the event is sent only when both
        // name and properties have content; the properties string is passed unparsed.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(JsonProperties)) {

            BiTraceManager.getInstance().traceCustome(eventName, JsonProperties);
        } else {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "eventName or JsonProperty is empty ,error");
        }


    }

    /**
     * app_update 发送支付事件
     *
     * @param JsonProperties json描述的订单参数，字段与支付接口相同
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiPayment(String JsonProperties) {
        // Parses the same keys with the same required and optional rules as ddOpenSDKPay, but only
        // records the order through BiTraceManager and starts no payment.
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay:" + JsonProperties);

        OrderParams orderParams = new OrderParams();
        try {
            JSONObject jsonObject = new JSONObject(JsonProperties);
            orderParams.setOrderNum(jsonObject.getString("orderNum"));
            orderParams.setPrice(jsonObject.getString("amount"));    //设置金额
            orderParams.setServerId(jsonObject.getInt("appserverid"));  //服务器id
            if (jsonObject.has("fpAppserverid"))
                orderParams.setAppServerId(jsonObject.getInt("fpAppserverid"));
            orderParams.setExchangeRate(jsonObject.getInt("exchangeRate"));    //汇率

            orderParams.setProductId(jsonObject.getString("productId"));
            orderParams.setProductCount(jsonObject.getInt("productCount"));
            orderParams.setProductName(jsonObject.getString("productName"));
            orderParams.setProductDesc(jsonObject.getString("productDesc"));
            orderParams.setGameExtra(jsonObject.getString("through_cargo"));

            orderParams.setBalance(jsonObject.getString("balance"));
            orderParams.setVip(jsonObject.getString("vip"));
            orderParams.setLv(jsonObject.getString("lv"));
            orderParams.setPartyName(jsonObject.getString("partyName"));
            orderParams.setRoleName(jsonObject.getString("roleName"));
            orderParams.setRoleId(jsonObject.getString("roleId"));
            orderParams.setServerName(jsonObject.getString("serverName"));
            orderParams.setCompany(jsonObject.getString("company"));
            orderParams.setCurrencyName(jsonObject.getString("currencyName"));

            // Reached only when every required key parsed; any JSONException skips the send.
            BiTraceManager.getInstance().sendPayment(orderParams);

        } catch (JSONException e) {
            // Unlike ddOpenSDKPay, a parse error here sends nothing to Unity and is only printed.
            e.printStackTrace();
        }
    }

    /**
     * app_update 导入业务错误信息
     *
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     * @param stackInfo  附加信息
     * @param extraParam
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiZLog(int errorCode, String errorMsg, String stackInfo, String extraParam) {
        BiTraceManager.getInstance().sendBIZLog(errorCode, errorMsg, stackInfo, extraParam);
    }

    /**
     * app_update 发送新用户的行为
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiNewUser() {
        BiTraceManager.getInstance().sendNewUser();
    }


    /**
     * app_update 发送回话开始
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiSessionStart() {
        BiTraceManager.getInstance().sendSessionStart();
    }

    /**
     * app_update 发送回话结束
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKBiSessionEnd() {
        BiTraceManager.getInstance().sendSessionEnd();
    }

    /**
     * app_update 发送TGA事件
     *
     * @param eventName  事件名称
     * @param jsonString json描述(可空)
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKTGATrace(String eventName, String jsonString) {
        // A null or empty jsonString sends the event with no properties; otherwise the string must
        // be a valid JSON object.
        if (TextUtils.isEmpty(jsonString)) {
            DDTGATraceManager.getInstance().TGTrace(eventName);
        } else {
            try {
                // Invalid JSON throws here, so no event is sent at all, not even one without
                // properties; the error is printed and logged.
                JSONObject json = new JSONObject(jsonString);
                DDTGATraceManager.getInstance().TGTrace(eventName, json);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Unity wrapper ddOpenSDKTGATrace error:" + e.getMessage());
            }
        }
    }

    /**
     * app_update 使用用户自定义ID
     *
     * @param customId 自定义id
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDTgaLoginByCustomId(String customId) {
        DDTGATraceManager.getInstance().tgaLoginByCustomId(customId);
    }

    /**
     * app_update 属性记录
     *
     * @param jsonString 设置用户属性
     * @param type       设置方式
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKTGAUserSet(String jsonString, int type) {
        // Returns early on null or empty input, so TGUserSet never receives an empty string; a
        // non-empty string is forwarded as raw text together with type, unparsed.
        if (TextUtils.isEmpty(jsonString)) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "Unity wrapper ddOpenSDKTGAUserSet error: jsonString is ");
            return;
        }
        DDTGATraceManager.getInstance().TGUserSet(jsonString, type);
    }


    /**
     * app-update 获取访客id
     *
     * @return 访客的唯一id
     */
    @SuppressWarnings("unused")
    public static String ddOpenSDKGetDistinctId() {
        return DDTGATraceManager.getInstance().getDistinctId();
    }


    /**
     * app_update 开始游戏事件, 统计游戏时长，调用于开始游戏时调用
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKGameServerIn() {
        DDSdk.getInstance().ddOpenGameServerIn();
    }


    /**
     * app_update 结束游戏事件, 统计游戏时长，调用于结束游戏时调用
     */
    @SuppressWarnings("unused")
    public static void ddOpeSDKGameServerOut() {
        DDSdk.getInstance().ddOpenGameServerOut();
    }


    /**
     * app_update 预留接口，当前不做处理
     */
    @SuppressWarnings("unused")
    public static void ddOpenSDKGameRumTrace(String activityName, String errorMsg) {

    }

    /**
     * unity_update 开始接收消息回调
     */
    private static Delegate delegate = new Delegate() {
        // Forwards the count as decimal text, so 3 reaches Unity as "3" under
        // onDDSdkUnreadCacheCount.
        @Override
        public void unreadCount(int count) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "unreadCount");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkUnreadCacheCount", String.valueOf(count));
        }
    };

    /**
     * Registers the single shared delegate instance; calling it again passes the same object.
     */
    public static void ddOpenSDKClientDelegate() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenSDKClientDelegate");
        DDSdk.getInstance().ddOpenClientDelegate(delegate);
    }

    /**
     * Registers the delegate first so the count produced by the request has a receiver even when
     * ddOpenSDKClientDelegate was never called.
     */
    public static void ddOpenSDKClientRequestUnreadMessageCount() {
        DDSdk.getInstance().ddOpenClientDelegate(delegate);
        DDSdk.getInstance().ddOpenClientRequestUnreadMessageCount();
    }

    /**
     * unity_update 问题列表
     */
    public static void ddOpenSDKClientFAQs() {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenSDKClientFAQs");

        DDSdk.getInstance().ddOpenClientFAQs();

    }

    /**
     * unity_update 问题对话
     */
    public static void ddOpenSDKClientConversation() {
        DDSdk.getInstance().ddOpenClientConversition();
    }


    public static void ddOpenSDKShare(String jsonStr) {

        try {
            // plat, shareType and friendsOrCircle are required and throw when missing; the other
            // fields default to "" or 0 through the has() checks below.
            JSONObject json = new JSONObject(jsonStr);

            // plat picks the share target (1 uses DDWXShare, 2 uses DDQQShare, 3 and others only
            // log); shareType picks the content kind inside it.
            int platform = json.getInt("plat");                        //平台 1=wechat;2=qq;3=others
            int shareType = json.getInt("shareType");                  //分享模式1=纯文本;2=图片;3=视频; 4=链接;
            String content;              //分享内容
            if (json.has("content")) {
                content = json.getString("content");
            } else {
                content = "";
            }
            // getBoolean also accepts the strings "true" and "false", but any other value throws.
            boolean FriendsOrCircle = json.getBoolean("friendsOrCircle");//是否朋友圈
            String picPath;                      //分享图片的路径
            if (json.has("picPath")) {
                picPath = json.getString("picPath");
            } else {
                picPath = "";
            }
            int picResid;                        //图片资源id
            // 0 is the fallback when no resource id is given; the DDWXShare picture branch uses it
            // only when picPath is empty.
            if (json.has("picResid")) {
                picResid = json.getInt("picResid");
            } else {
                picResid = 0;
            }
            String title;                         //分享视窗标题
            if (json.has("title")) {
                title = json.getString("title");
            } else {
                title = "";
            }
            String description;                   //分享视窗内容描述
            if (json.has("description")) {
                description = json.getString("description");
            } else {
                description = "";
            }
            String url;                           //分享的链接
            if (json.has("url")) {
                url = json.getString("url");
            } else {
                url = "";
            }

            switch (platform) {
                case 1:
                    // The share helper is looked up through the application held by DDSDKCore on
                    // each call rather than cached.
                    DDWXShare wxShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getWXShare();
                    switch (shareType) {
                        case 1:
                            wxShare.sendText(content, FriendsOrCircle);
                            break;
                        case 2:

                            // Prefers a file path and falls back to the resource id. Example:
                            // {"plat":1,"shareType":2,"friendsOrCircle":false,"picResid":5} has no
                            // picPath, so sendPicture(5, false) runs.
                            if (TextUtils.isEmpty(picPath)) {
                                wxShare.sendPicture(picResid, FriendsOrCircle);
                            } else {
                                wxShare.sendPicture(picPath, FriendsOrCircle);
                            }

                            break;
                        case 3:
                            wxShare.sendVideo(url, title, description, FriendsOrCircle);
                            break;
                        case 4:
                            wxShare.sendWebpage(url, title, description, FriendsOrCircle);
                            break;
                        // An unknown shareType does nothing and gives Unity no result message.
                        default:
                            break;
                    }
                    break;
                case 2:
                    DDQQShare qqShare = DDShareSDK.getInstance(DDSDKCore.getInstance().getApplication()).getQQShare();
                    switch (shareType) {
                        case 1:
                            // For the DDQQShare target, shareType 1 sends title, url, picPath and
                            // content together rather than text alone.
                            qqShare.sendTextAndPic(title, url, picPath, content, FriendsOrCircle);
                            break;
                        case 2:
                            // The DDQQShare picture branch has no resource-id fallback; only
                            // picPath is passed, even when it is "".
                            qqShare.sendPicture(picPath, FriendsOrCircle);
                            break;
                        case 3:
                            qqShare.sendVideo(url, title, description, FriendsOrCircle);
                            break;
                        case 4:
                            qqShare.sendWebpage(url, title, description, FriendsOrCircle);
                            break;
                        default:
                            break;

                    }
                    break;
                // plat 3 is accepted but only logged, so nothing is shared and Unity gets no
                // callback from this method.
                case 3:
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDSDK error:预留平台类型，未开放");
                    break;
                default:
                    LogUtil.terminal(LogUtil.LogType.d, null, TAG, "DDSDK error:未知类型，无法分享");
                    break;
            }

        } catch (JSONException e) {
            // Parse errors are only printed; Unity receives no share callback for malformed input.
            e.printStackTrace();
        }
    }

    /**
     * Shared listener for init, logout, account-switch and generic SDK messages; it is registered
     * only from setGameObject.
     */
    private static SDKInterface.InitCallBack initCallBack = new SDKInterface.InitCallBack() {
        @Override
        public void initSucceed(String msg) {

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initSucceed:" + msg);

            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitSuccess", msg);
        }

        @Override
        public void initFailed(String msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "initFailed:" + msg);

            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkInitFail", msg);
        }

        @Override
        public void LogoutSucceed() {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "wrapper LogoutSucceed:");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutSuccess", "");
        }

        @Override
        public void LogoutFailed(String msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "wrapper LogoutFailed:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkLogoutFailed", msg);
        }

        @Override
        public void switchAccount(boolean success, String uid, String sessionKey, String msg) {

            // Payload is {"isSuccess":...,"fpid":...,"sessionKey":...,"msg":...}; the key fpid
            // carries the uid argument so Unity reads it under the same name as in the login
            // success payload.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isSuccess", success);
                jsonObject.put("fpid", uid);
                jsonObject.put("sessionKey", sessionKey);
                jsonObject.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkSwitchAccount", jsonObject.toString());

        }

        @Override
        public void commonCallBack(String msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "commonCallBack:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkCommonCallBack", msg);
        }
    };

    /**
     * Passes the on/off flag straight to DDSdk; this wrapper defines no Unity callback for it.
     */
    public static void ddOpenUserOnlineMonitor(boolean isOpen){

        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "ddOpenUserOnlineMonitor:"+isOpen);
        DDSdk.getInstance().ddOpenUserOnlineMonitor(isOpen);

    }
    /**
     * Single pay listener shared by ddOpenSDKPay and ddOpenSDKSetProductIds; its four outcomes go
     * to onDDSdkPaySuccess, onDDSdkPayFail, onDDSdkPayCancel and onDDSdkPayOrdered.
     */
    private static SDKInterface.PayCallBack payCallBack = new SDKInterface.PayCallBack() {

        @Override
        public void succeed(String orderId, String msg) {

            // Success payload is {"orderId":...,"msg":...}; failed, cancelled and ordered send the
            // raw msg instead of JSON.
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            try {
                jsonObject.put("orderId", orderId);
                jsonObject.put("msg", msg);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay success");
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPaySuccess", jsonObject.toString());
        }

        @Override
        public void failed(String msg) {
            // The empty-check only guards the log text; Unity still receives msg unchanged below.
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay failed:" + (TextUtils.isEmpty(msg) ? "" : msg));

            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayFail", msg);

        }

        @Override
        public void cancelled(String msg) {
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayCancel", msg);

        }

        @Override
        public void ordered(String msg) {
            LogUtil.terminal(LogUtil.LogType.d, null, TAG, "native ddOpenSDKPay ordered:" + msg);
            UnityPlayer.UnitySendMessage(gameObject, "onDDSdkPayOrdered", msg);
        }
    };

    /**
     * Turns a share result into JSON with "platform", "result" and a numeric "code": success 1,
     * cannel -1, fail 0, wechatUninstall -2. For example a successful QQ share sends
     * {"platform":"qq","result":"success","code":1}.
     */
    private static SDKInterface.ShareResultCallBack shareCallBack = new SDKInterface.ShareResultCallBack() {
        @Override
        public void onResp(SDKInterface.SharePlatform platform, SDKInterface.ShareRespType respType) {

            JSONObject resp = new JSONObject();
            try {
                // Only WECHART and QQ add a platform key; a value with no case leaves "platform"
                // out of the payload.
                switch (platform) {
                    case WECHART:
                        resp.put("platform", "wechart");
                        break;
                    case QQ:
                        resp.put("platform", "qq");
                        break;
                }
                // As above, a respType with no case adds neither result nor code, and the JSON is
                // still sent.
                switch (respType) {
                    case SUCCESS:
                        resp.put("result", "success");
                        resp.put("code", 1);
                        break;
                    case CANNEL:
                        resp.put("result", "cannel");
                        resp.put("code", -1);
                        break;
                    case FAIL:
                        resp.put("result", "fail");
                        resp.put("code", 0);
                        break;
                    case WECHAT_UNINSTALL:
                        resp.put("result", "wechatUninstall");
                        resp.put("code", -2);
                        break;
                }

                LogUtil.terminal(LogUtil.LogType.d, null, TAG, "share callback:" + resp.toString());
                UnityPlayer.UnitySendMessage(gameObject, "onDDSDKShareCallback", resp.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 设置显示的语言
     *
     * @param language 枚举表对应的语言
     */
    public static void setSDKLanguage(DDSdk.Languages language) {

        // The language is applied only when DDSdk returns an international API object and the
        // channel id is exactly 24; otherwise the call returns without effect or log.
        InternationlApi internationlApi = DDSdk.getInstance().ddOpenInternationalApi();

        if (internationlApi == null || DDSdk.getInstance().getChannelId() != 24) {
            return;
        }

        internationlApi.setSDKLanguage(language);
    }


    // ========================     以下为预留接口，表明渠道商能力缺失或非点点接入渠道中 ===========================
    public static void bindSocial(DDSdk.LoginType loginType) {

    }

    /**
     * These bodies are empty, so calls from Unity return immediately and change no state.
     */
    public static void startGameServer() {
    }
    public static void endGameServer() {
    }
    public static void setExtraPermission(Context context, ArrayList<String> permissions) {
    }
    public static void registerPushNotificationListener() {
    }
    public static void showGameCenter() {
    }
    public static void logUserLogin(String uid) {
    }
    public static void logUserLogout() {
    }
    public static void logNewUser(String uid) {
    }
    public static void adjustTraceEvent(String token) {
    }
    public static void biTraceEvent(String eventName, String jsonProperties) {
    }

}
