/*
 * Static entry points for phone and email account flows: password login, code login, sending
 * codes, registration, code checking, password reset, local logout, and a welcome popup. Each
 * network method validates its input, builds a parameter map with a "method" key and an optional
 * game_id, and signs that same map into an Authorization header. It then posts the request to
 * RemoteManager's login URL through NetWorkVolley and treats status 1 in the JSON reply as
 * success. All state is static and shared: appInfo, mobilePartten, BaseActivity, showWelcome,
 * userSession and mIsLogin. Call setAppInfo first so game_id is sent, and setActivity before the
 * popup or the SmsType code sender is used.
 */
package com.wellaza.sdk.ddphoneloginlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.DeviceUtils;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.ddphoneloginlib.utils.LocalStorageUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DDLoginLib {
    private static String TAG = DDLoginLib.class.getSimpleName();
    /**
     * Host activity, null until setActivity runs; read by showLoginWelcome and by the SmsType
     * overload of DDSendSignCode to get the Android id.
     */
    private static Activity BaseActivity;

    /**
     * Last session built by persistUserSession from a login or registration reply; DDLogOutApi
     * sets it back to null.
     */
    private static UserSession userSession = null;
    private static boolean debug = false;
    private static AppInfo appInfo;
    /**
     * Pattern passed with every phone check to DeviceUtils.isChinaPhoneLegal; it stays null unless
     * setMobileNumberParten is called.
     */
    public static String mobilePartten = null;
    /**
     * Each login call overwrites this once its input checks pass. showLoginWelcome reads it,
     * including on the onActivityResult path, which never sets it and so keeps the last value.
     */
    private static boolean showWelcome = true;

    /**
     * Set true only at the end of persistUserSession and false only by DDLogOutApi; DDLogOutApi
     * reads it to decide whether there is anything to clear.
     */
    private static volatile boolean mIsLogin = false;


    /**
     * onActivityResult matches only the login request and result pair of these codes.
     */
    public static int DDPHONE_LOGIN_REQUEST_CODE = 1024;
    public static int DDPHONE_LOGIN_RESULT_CODE = 1025;
    public static int DDPHONE_BIND_REQUEST_CODE = 1026;
    public static int DDPHONE_BIND_RESULT_CODE = 1027;

    /**
     * Receives results routed through onActivityResult, which calls it without a null check, so it
     * must be assigned before a login result can arrive.
     */
    public static DDPhoneLoginCallback mCallback;

    public static void setDebug(boolean isdebug) {
        debug = isdebug;
    }

    public static void setMobileNumberParten(String partten) {
        mobilePartten = partten;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setActivity(Activity activity) {
        Log.e(TAG, TAG + ":setActivity");
        BaseActivity = activity;
    }

    public static Activity getActivity() {
        return BaseActivity;
    }

    /**
     * Replaces any earlier AppInfo with a new object; of its fields, only appId is sent by this
     * class, as game_id.
     */
    public static void setAppInfo(String appid, String appkey) {
        Log.e(TAG, TAG + ":setAppInfo");
        appInfo = new AppInfo();
        appInfo.appId = appid;
        appInfo.appkey = appkey;
    }

    public static boolean isShowWelcome() {
        return showWelcome;
    }

    /**
     * 获取AppInfo
     * @return AppInfo
     */
    public static AppInfo getAppInfo() {
        return appInfo;
    }


    /**
     * 手机用户登录接口
     *
     * @param mobile        电话号码
     * @param password      密码
     * @param loginCallback 登录回调
     * @param isShowWelcome 是否显示登录成功的提示框
     */
    public static void DDLoginApi(final String mobile, final String password, final DDPhoneLoginCallback loginCallback, boolean isShowWelcome) {
        // Checks run in this order and each one stops the call before any request: empty mobile
        // gives 2200, empty password gives 1105, and a mobile that fails the pattern gives -100.
        // The failure reaches the callback on the caller's thread.
        if (TextUtils.isEmpty(mobile)) {
            loginCallback.onFail(2200, DDErrorCode.inquiryErrorMSG(2200));
            return;
        } else if (TextUtils.isEmpty(password)) {
            loginCallback.onFail(1105, DDErrorCode.inquiryErrorMSG(1105));
            return;
        } else if (!DeviceUtils.isChinaPhoneLegal(mobilePartten, mobile)) {
            loginCallback.onFail(-100, DDErrorCode.inquiryErrorMSG(-100));
            return;
        }
        // Set only after validation passes, so a rejected call keeps the earlier welcome setting.
        showWelcome = isShowWelcome;
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "loginWithSms");

        // Without setAppInfo, game_id is left out of both the body and the signature.
        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        params.put("password", password);
        params.put("mobile", mobile);

        // The body and the signature come from the same map, so any key added after these lines
        // would be neither sent nor signed.
        String paramterString = CipherUtil.paramFormat(params);
        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);


        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    // On success, "data" is read as a string and parsed again as JSON; an empty
                    // string reports failure with code 1, the success status itself.
                    if (status == 1) {

                        String result = respone.getString("data");
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonRet = new JSONObject(result);
                            // fpid and session_key are also passed as the channel uid and token. A
                            // missing key throws before anything is stored and ends in the -10
                            // failure below.
                            persistUserSession(jsonRet, jsonRet.getString("fpid"), jsonRet.getString("session_key"), mobile);
                            // The order matters: the session is stored and the login flag set
                            // first, then the caller gets the new userSession, then the popup
                            // shows the fpid.
                            loginCallback.onSuccess(userSession);
                            showLoginWelcome(userSession.getFpid());
                        } else {
                            loginCallback.onFail(status, "获取登录信息失败");
                        }
                    } else {
                        // The server's message and code are joined. For example, msg "wrong" with
                        // error 1105 gives "wrong[1105]". A missing error, data or msg throws and
                        // falls to -10.
                        int error = respone.getInt("error");
                        JSONObject result = respone.getJSONObject("data");
                        loginCallback.onFail(error, String.format("%s[%d]", result.getString("msg"), error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginCallback.onFail(-10, DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network-level failures always report code -1000 and append "[N:status,message]".
                // With no HTTP response the status shows as -1000, so a timeout with no message
                // gives "[N:-1000,null]".
                String err = "network not use";
                if (error != null) {
                    err = String.format("[N:%d,%s]", error.networkResponse!=null?error.networkResponse.statusCode:-1000,error.getMessage());
                }
                loginCallback.onFail(-1000, DDErrorCode.inquiryErrorMSG(-1000) + err);
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 手机用户登录接口(code登录)
     */
    public static void DDLoginApi(final Context context, final String mobile, final String code, final String bindUid, final DDPhoneLoginCallback loginCallback, boolean isShowWelcome) {

        // Same checks as the password login, except that an empty code gives -101.
        if (TextUtils.isEmpty(mobile)) {
            loginCallback.onFail(2200, DDErrorCode.inquiryErrorMSG(2200));
            return;
        } else if (TextUtils.isEmpty(code)) {
            loginCallback.onFail(-101, DDErrorCode.inquiryErrorMSG(-101));
            return;
        } else if (!DeviceUtils.isChinaPhoneLegal(mobilePartten, mobile)) {
            loginCallback.onFail(-100, DDErrorCode.inquiryErrorMSG(-100));
            return;
        }
        showWelcome = isShowWelcome;
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "LoginWithPhoneCode");

        if (appInfo != null)
            params.put("game_id", appInfo.appId);

        params.put("mobile", mobile);
        params.put("code", code);
        // Device ids and bindUid are added only when non-empty, so the server sees the key missing
        // rather than empty. bindUid is sent under "fpid".
        String imei = DeviceUtils.getDeviceId(context);
        String androidId = DeviceUtils.getAndroidId(context);

        if (!TextUtils.isEmpty(androidId))
            params.put("android_id", androidId);
        if (!TextUtils.isEmpty(bindUid))
            params.put("fpid", bindUid);
        if (!TextUtils.isEmpty(imei))
            params.put("imei", imei);

        String paramterString = CipherUtil.paramFormat(params);
        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);


        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {//验证码登陆成功

                        String result = respone.getString("data");
                        if (!TextUtils.isEmpty(result)) {

                            JSONObject jsonRet = new JSONObject(result);
                            persistUserSession(jsonRet, jsonRet.getString("fpid"), jsonRet.getString("session_key"), mobile);
                            loginCallback.onSuccess(userSession);
                            showLoginWelcome(userSession.getFpid());
                        } else {
                            loginCallback.onFail(status, "获取登录信息失败");

                        }
                    } else {
                        // Unlike the password login, the failure text comes from the local
                        // DDErrorCode table for the error code, not from the server's data.msg.
                        int error = respone.getInt("error");
                        loginCallback.onFail(error, DDErrorCode.inquiryErrorMSG(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginCallback.onFail(-10, DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String err = "network not use";
                if (error != null) {
                    err = String.format("[N:%d,%s]", error.networkResponse!=null?error.networkResponse.statusCode:-1000, error.getMessage());
                }
                loginCallback.onFail(-1000, DDErrorCode.inquiryErrorMSG(-1000) + err);


            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 发送登录短信验证码
     *
     * @param mobile      电话
     * @param lengthCode  验证码长度
     * @param fpid        用户fpid
     * @param smsCallback 发送验证码回调
     */
    public static void DDSendSignCode(String mobile, String lengthCode, String fpid, final DDPhoneSmsCallback smsCallback) {

        // No local checks here: mobile, length and fpid go into the map exactly as given, and the
        // reply callback is the only way to learn of a bad value.
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "SendCaptcha");
        params.put("mobile", mobile);

        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        params.put("length", lengthCode);
        params.put("fpid", fpid);

        String paramterString = CipherUtil.paramFormat(params);


        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);

        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {
                        smsCallback.onSuccess();
                    } else {

                        // optInt defaults to 0 when "error" is absent, so a failure reply without
                        // that field still reaches onFail, with the message for 0, instead of
                        // throwing.
                        int error = respone.optInt("error", 0);
                        smsCallback.onFail(DDErrorCode.inquiryErrorMSG(error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    smsCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The raw Volley message is passed on as-is, without the -1000 prefix that the
                // login methods add.
                smsCallback.onFail(error.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }


    /**
     * 发送短信或邮箱验证码
     *
     * @param mobile      电话号码或邮箱
     * @param type        验证码类型
     * @param smsCallback 发送验证码回调
     */
    public static void DDSendSignCode(String mobile, SmsType type, final DDPhoneSmsCallback smsCallback) {
        //发送到邮箱
        boolean isEmailSendFlag = false;
        // Only SEND_CODE_TO_EMAIL takes the email route. Every other type, REGISTER_EMAIL
        // included, is checked as a phone number and sent through sendSms.
        if (type == SmsType.SEND_CODE_TO_EMAIL) {
            isEmailSendFlag = true;
        }
        if (TextUtils.isEmpty(mobile)) {
            smsCallback.onFail(DDErrorCode.inquiryErrorMSG(2200));
            return;
        } else if (type == null) {
            smsCallback.onFail("验证码类型不能为空");
            return;
        } else {
            if (isEmailSendFlag) {
                if (!DeviceUtils.isEmailAddress(mobile)) {
                    smsCallback.onFail(DDErrorCode.inquiryErrorMSG(-103));
                    return;
                }
            } else {
                if (!DeviceUtils.isChinaPhoneLegal(mobilePartten, mobile)) {
                    smsCallback.onFail(DDErrorCode.inquiryErrorMSG(-100));
                    return;
                }
            }

        }
        // The type code mapping is REGISTER to 1, RESET_PASSWORD to 2, LINK_MOBILE to 3, and both
        // email types to 4. DDMobileCheckVerifyCodeApi repeats it, so the two must stay in step.
        // Calling type.equals is fine because null has already returned.
        String typeCode = "1";
        if (type == SmsType.RESET_PASSWORD)
            typeCode = "2";
        else if (type.equals(SmsType.LINK_MOBILE)) {
            typeCode = "3";
        } else if (type == SmsType.REGISTER_EMAIL || type == SmsType.SEND_CODE_TO_EMAIL) {
            typeCode = "4";
        }

        HashMap<String, Object> params = new HashMap<>();

        // The email route uses method sendEmail with the address under "email"; the phone route
        // uses sendSms with "mobile".
        if (isEmailSendFlag) {
            params.put("method", "sendEmail");
            params.put("email", mobile);

        } else {
            params.put("method", "sendSms");
            params.put("mobile", mobile);
        }
        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        params.put("type", typeCode);


        // The Android id is read through getActivity(), so setActivity must have run. When the id
        // is empty, a "uuid" value saved earlier is reused; otherwise a random UUID is made and
        // saved, so later calls send the same deviceId.
        String deviceId = DeviceUtils.getAndroidId(getActivity());
        if(TextUtils.isEmpty(deviceId)) {
            String uuid = LocalStorageUtils.retrieve("uuid",null);
            if(!TextUtils.isEmpty(uuid)){
                deviceId = uuid;
            }
            else {
                deviceId = UUID.randomUUID().toString();
                LocalStorageUtils.save("uuid",deviceId);
            }
        }

        // Unlike the optional ids in other methods, deviceId is always sent: the Android id, the
        // stored uuid, or a newly made one.
        params.put("deviceId", deviceId);

        String paramterString = CipherUtil.paramFormat(params);


        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);

        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {
                        smsCallback.onSuccess();
                    }
                    else {
                        int error = respone.getInt("error");
                        JSONObject errMsg = respone.getJSONObject("data");

                        smsCallback.onFail(String.format("%s[%d]", errMsg.getString("msg"), error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    smsCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                smsCallback.onFail(error.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 注册登录接口
     *
     * @param token         回调返回的token
     * @param password      密码
     * @param loginCallback 注册登录回调
     */
    public static void DDMobileRegisterApi(Context context, final String token, final String mobile,
                                           final String password, final String bindUid, final DDPhoneRegisterCallback loginCallback) {
        // An empty token reports the 2200 message, the same code used for an empty mobile
        // elsewhere. mobile itself is neither checked nor sent; it is only stored in the session
        // and passed back to the callback.
        if (TextUtils.isEmpty(token)) {
            loginCallback.onFail(DDErrorCode.inquiryErrorMSG(2200));
            return;
        } else if (TextUtils.isEmpty(password)) {
            loginCallback.onFail(DDErrorCode.inquiryErrorMSG(1105));
            return;

        }
        String androidId = DeviceUtils.getAndroidId(context);
        String imei = DeviceUtils.getDeviceId(context);

        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "registerWithSms");
        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        params.put("password", password);
        params.put("token", token);
        if (!TextUtils.isEmpty(androidId))
            params.put("android_id", DeviceUtils.getAndroidId(context));
        if (!TextUtils.isEmpty(bindUid))
            params.put("fpid", bindUid);
        if (!TextUtils.isEmpty(imei))
            params.put("imei", imei);

        String paramterString = CipherUtil.paramFormat(params);
        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);

        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {

                        String result = respone.getString("data");
                        if (!TextUtils.isEmpty(result)) {

                            JSONObject jsonRet = new JSONObject(result);
                            // A successful registration also stores a session and sets the login
                            // flag, but shows no popup. The callback gets the mobile, password and
                            // fpid it was given, not the UserSession.
                            persistUserSession(jsonRet, jsonRet.getString("fpid"), jsonRet.getString("session_key"), mobile);
                            loginCallback.onSuccess(mobile, password, jsonRet.getString("fpid"), "注册成功");

                        } else {
                            loginCallback.onFail("获取注册信息失败");
                        }
                    } else {
                        int error = respone.getInt("error");
                        JSONObject errMsg = respone.getJSONObject("data");

                        loginCallback.onFail(String.format("%s[%d]", errMsg.getString("msg"), error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginCallback.onFail(error.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 验证验证码正确性接口
     *
     * @param mobile        电话号码或邮箱
     * @param verifyCode    验证码
     * @param type          验证码类型
     * @param uid           用户fpid
     * @param checkCallback 验证回调
     */
    public static void DDMobileCheckVerifyCodeApi(final String mobile, final String verifyCode, SmsType type, final String uid,
                                                  final DDPhoneCheckCodeCallback checkCallback) {

        //发送到邮箱
        boolean isEmailSendFlag = false;
        // A null type is not rejected here: it maps to code "1" on the phone route, because no
        // comparison below matches it.
        if (type == SmsType.SEND_CODE_TO_EMAIL) {
            isEmailSendFlag = true;
        }

        String typeCode = "1";
        if (type == SmsType.RESET_PASSWORD)
            typeCode = "2";
        else if (type == SmsType.LINK_MOBILE) {
            typeCode = "3";
        } else if (type == SmsType.REGISTER_EMAIL || type == SmsType.SEND_CODE_TO_EMAIL) {
            typeCode = "4";
        }

        if (TextUtils.isEmpty(mobile)) {
            checkCallback.onFail(DDErrorCode.inquiryErrorMSG(2200));
            return;
        } else if (TextUtils.isEmpty(verifyCode)) {
            checkCallback.onFail(DDErrorCode.inquiryErrorMSG(-101));
            return;
        } else {
            if (isEmailSendFlag) {
                if (!DeviceUtils.isEmailAddress(mobile)) {
                    checkCallback.onFail(DDErrorCode.inquiryErrorMSG(-103));
                    return;
                }
            } else {
                if (!DeviceUtils.isChinaPhoneLegal(mobilePartten, mobile)) {
                    checkCallback.onFail(DDErrorCode.inquiryErrorMSG(-100));
                    return;
                }
            }
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("method", "captchaValidation");

        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        // Even on the email route the address is sent under "mobile", unlike DDSendSignCode, which
        // uses "email".
        params.put("mobile", mobile);
        params.put("code", verifyCode);
        params.put("type", typeCode);
        if (!TextUtils.isEmpty(uid))
            params.put("fpid", uid);
        String paramterString = CipherUtil.paramFormat(params);
        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);

        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {

                        String result = respone.getString("data");
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonRet = new JSONObject(result);
                            // The returned token is what DDMobileResetPwCodeApi's token parameter
                            // is documented to take.
                            checkCallback.onSuccess(jsonRet.getString("token"));

                        } else {
                            // A success reply with empty data is reported as the -10 parse
                            // failure.
                            checkCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                        }
                    } else {
                        int error = respone.getInt("error");
                        JSONObject errMsg = respone.getJSONObject("data");

                        checkCallback.onFail(String.format("%s[%d]", errMsg.getString("msg"), error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkCallback.onFail(error.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 重置密码接口
     *
     * @param password        新密码
     * @param confirmPassWord 确认密码
     * @param token           验证码校验后返回的token
     * @param resetCallback   重置密码回调
     */
    public static void DDMobileResetPwCodeApi(final String password, final String confirmPassWord, final String token, final DDPhoneSmsCallback resetCallback) {
        // Checks in order: either field empty gives 1105, a password failing isMobilePassword
        // gives -102, a mismatch gives 2300, and an empty token gives a fixed message. Only
        // password is checked against the rule; confirmPassWord only has to equal it.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassWord)) {
            resetCallback.onFail(DDErrorCode.inquiryErrorMSG(1105));
            return;
        } else {
            if (!DeviceUtils.isMobilePassword(password)) {
                resetCallback.onFail(DDErrorCode.inquiryErrorMSG(-102));
                return;
            } else if (!password.equals(confirmPassWord)) {
                resetCallback.onFail(DDErrorCode.inquiryErrorMSG(2300));
                return;
            } else if (TextUtils.isEmpty(token)) {
                resetCallback.onFail("验证token为空");
                return;
            }
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("method", "resetPasswordConfirm");
        if (appInfo != null)
            params.put("game_id", appInfo.appId);
        params.put("token", token);
        params.put("password", password);
        // Equal to confirmPassWord here, since the check above has already enforced the match.
        params.put("confirm_password", password);
        String paramterString = CipherUtil.paramFormat(params);
        HashMap<String, String> header = new HashMap<String, String>();
        String signature = CipherUtil.makeSignature(params);
        header.put("Authorization", signature);

        DDStringRequest request = new DDStringRequest(RemoteManager.getInstance().getLoginUrl(),
                paramterString, header, new BiTagListener<String>() {
            @Override
            public void onTagResponse(String response, Object tag) {
                try {
                    JSONObject respone = new JSONObject(response);
                    int status = respone.getInt("status");
                    if (status == 1) {
                        resetCallback.onSuccess();

                    } else {
                        int error = respone.getInt("error");
                        JSONObject errMsg = respone.getJSONObject("data");

                        resetCallback.onFail(String.format("%s[%d]", errMsg.getString("msg"), error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetCallback.onFail(DDErrorCode.inquiryErrorMSG(-10));
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                resetCallback.onFail(error.getMessage());
            }
        });
        NetWorkVolley.getINSTANCE().addRquest(request);
    }

    /**
     * 用户退出调用接口
     *
     * @param logOutCallback 退出回调
     */
    public static void DDLogOutApi(final DDPhoneLogOutCallback logOutCallback) {
        // Logout is local only, with no request. When not logged in, nothing is cleared and
        // onLogOutFail gets "未登录".
        if (!mIsLogin) {
            logOutCallback.onLogOutFail("未登录");
            return;
        } else {
            userSession = null;
            mIsLogin = false;
            // Removes the same "sms_user_session" key that persistUserSession writes.
            LocalStorageUtils.wipe("sms_user_session");
            logOutCallback.onLogOutComplete();
        }


    }

    /**
     * Only the login request and result pair is handled. Status 1 delivers the serialized
     * "session" extra and shows the popup, status 2 cancels, and any other or missing status
     * (default 0) is ignored. This path never sets userSession or mIsLogin, so a later DDLogOutApi
     * reports not logged in unless a login in this class also succeeded.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DDLoginLib.DDPHONE_LOGIN_REQUEST_CODE
                && resultCode == DDLoginLib.DDPHONE_LOGIN_RESULT_CODE) {
            int state = data.getIntExtra("status", 0);
            if (state == 1) {
                UserSession curSession = (UserSession)data.getSerializableExtra("session");
                mCallback.onSuccess(curSession);
                showLoginWelcome(curSession.getFpid());
            } else if (state == 2) {
                mCallback.onCancel();
            }

        }

    }


    /**
     * 缓存登录用户会话
     *
     * @param userJson JSON对象
     */
    private static void persistUserSession(JSONObject userJson, String channelUid, String channelToken, String mobile) throws JSONException {

        // A null object returns quietly, leaving the session and the flag as they were.
        if (userJson == null) {
            return;
        }
        try {
            String fpid = userJson.getString("fpid");
            String token = userJson.getString("session_key");
            // The server gives the lifetime in seconds; it is turned into an absolute time in
            // milliseconds. For example, 7200 at now = 1,000,000 ms gives 7,200,000 + 1,000,000 =
            // 8,200,000. A missing value makes the session expire at the current time.
            long sessionExpireIn = 0;
            if (userJson.has("session_expire_in")) {
                sessionExpireIn = userJson.getLong("session_expire_in");
            }
            sessionExpireIn = sessionExpireIn * 1000 + System.currentTimeMillis();

            // created_ts is stored as received; is_new and is_verify_id_card default to false when
            // absent.
            long createdTs = 0;
            boolean isnew = false;
            boolean is_verify_id_card = false;
            if (userJson.has("created_ts")) {
                createdTs = userJson.getLong("created_ts");
            }
            if (userJson.has("is_new")) {
                isnew = userJson.getBoolean("is_new");
            }
            if (userJson.has("is_verify_id_card")) {
                is_verify_id_card = userJson.getBoolean("is_verify_id_card");
            }

            userSession = new UserSession(fpid, token, channelUid, channelToken, sessionExpireIn, createdTs, mobile, isnew, is_verify_id_card);
            // Stored under "sms_user_session", the key DDLogOutApi wipes.
            LocalStorageUtils.writeObject("sms_user_session", userSession);
            // The login flag is raised only after the session has been built and written to
            // storage. On a JSONException, neither userSession nor mIsLogin changes, and the
            // caller hears the failure.
            mIsLogin = true;
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }


    /**
     * Plain holder filled by setAppInfo and returned by getAppInfo.
     */
    public static class AppInfo {
        public String appId = null;
        public String appkey = null;
    }

    /**
     * Each constant maps to a server type code in DDSendSignCode and DDMobileCheckVerifyCodeApi;
     * only SEND_CODE_TO_EMAIL switches to the email route.
     */
    public enum SmsType {
        REGISTER, RESET_PASSWORD, LINK_MOBILE, REGISTER_EMAIL, SEND_CODE_TO_EMAIL


    }

    /**
     * Shared by both DDSendSignCode overloads and by DDMobileResetPwCodeApi; failures carry text
     * only, with no numeric code.
     */
    public interface DDPhoneSmsCallback {
        public void onSuccess();

        void onFail(String error);
    }

    /**
     * 注册登录接口回调
     *
     * @description: 注册登录接口回调
     */
    public interface DDPhoneRegisterCallback {
        /**
         * Receives the mobile and password exactly as passed to DDMobileRegisterApi, plus the fpid
         * from the reply.
         */
        public void onSuccess(String mobile, String password, String fpid, String msg);

        void onFail(String error);

    }

    /**
     * onSuccess gets the token from the reply's data object.
     */
    public interface DDPhoneCheckCodeCallback {
        public void onSuccess(String token);

        void onFail(String error);
    }

    /**
     * 登录接口回调
     *
     * @description: 登录接口回调
     */
    public interface DDPhoneLoginCallback {

        /**
         * 登录成功
         * @param userSession 登录后的结果，包括登录信息
         * @see UserSession
         */
        public void onSuccess(UserSession userSession);

        /**
         * 登录失败
         * @param code 失败错误码
         * @param msg  错误提示信息
         */
        public void onFail(int code, String msg);

        /**
         * 取消登录
         */
        public void onCancel();
    }

    /**
     * Called synchronously by DDLogOutApi, on the caller's thread.
     */
    public interface DDPhoneLogOutCallback {
        public void onLogOutComplete();

        void onLogOutFail(String error);
    }

    /**
     * 显示欢迎信息
     *
     * @param username 用户名
     */
    public static void showLoginWelcome(String username) {
        // Requires setActivity to have been called. The popup is built on BaseActivity's window
        // whenever showWelcome is true.
        if(showWelcome) {
            Log.e(TAG, "showLoginWelcome:" + BaseActivity.getLocalClassName());
            Window window = BaseActivity.getWindow();
            if (null == window) {
                Log.w(TAG, "Could not get current active window.");
                return;
            }
            LayoutInflater inflater = (LayoutInflater) BaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout, the text string, the text view and the animation style are all looked up
            // by name through ResourceLoader at runtime.
            View v = inflater.inflate(ResourceLoader.getResLayoutId(BaseActivity, "dd_login_welcome"), null);

            String welcomeText = ResourceLoader.getResString(BaseActivity, "dd_welcome_text");
            // The string resource is used as a format pattern with the fpid as its single
            // argument.
            welcomeText = String.format(welcomeText, username);

            TextView welcomeTextView = (TextView) v.findViewById(ResourceLoader.getResViewId(BaseActivity, "dd_login_welcome_msg"));
            if (null != welcomeText) {
                welcomeTextView.setText(welcomeText);
                // The popup spans the full width and is 200 pixels tall.
                final PopupWindow welcomePopup = new PopupWindow(v);
                if (null != welcomePopup) {
                    welcomePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                    welcomePopup.setHeight(200);
                    welcomePopup.setAnimationStyle(ResourceLoader.getResStyleId(BaseActivity, "dd_login_welcome_popup_anim"));
                    // new Handler() binds to the current thread's Looper, so this method must run
                    // on a thread that has one, such as the main thread. The popup is dismissed
                    // after 3000 ms only if it is still showing.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            if (null != welcomePopup && welcomePopup.isShowing()) {
                                welcomePopup.dismiss();
                            }
                        }
                    }, 3000L);
                    // The top of the window's visible frame is used as the y offset, so the
                    // TOP-gravity popup starts below the area the system covers, such as the
                    // status bar.
                    Rect rectangle = new Rect();
                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                    if (null == BaseActivity) {
                        Log.e(TAG, "null==activity");
                    } else {
                        // The popup is anchored to the activity's content view.
                        welcomePopup.showAtLocation((View) BaseActivity.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.TOP, 0, rectangle.top);
                    }
                }
            }
        }

    }

}
