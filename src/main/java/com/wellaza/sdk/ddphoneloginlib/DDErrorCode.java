/*
 * Turns numeric result codes into Chinese messages for the user, covering phone numbers,
 * passwords, verification codes, email, tokens and network requests. inquiryErrorMSG is the only
 * entry point. It looks the code up in a switch over the fixed strings below and never returns
 * null, falling back to UNKNOW for any code it does not list.
 */
package com.wellaza.sdk.ddphoneloginlib;

public class DDErrorCode {


    /**
     * These strings are read only by inquiryErrorMSG; changing one changes the text for every code
     * mapped to it.
     */
    private static String PHONE_EMPTY = "请输入手机号";
    private static String PASSWORD_EMPTY = "密码为空";
    private static String PHONE_EXIST = "该手机号已被注册或绑定";
    private static String PASSWORD_SHORT = "密码太短";
    private static String USER_CREATE_ERROR = "账号创建失败";
    private static String SIGN_CODE_ERROR = "验证码不正确";
    private static String SIGN_CODE_INVALID = "验证码失效";
    private static String PHONE_UNUSER = "该手机号未注册";
    private static String LOGIN_FAIL = "账号或密码错误";
    /**
     * The embedded \n breaks the message onto a second line wherever the text is displayed as is.
     */
    private static String SEND_CODE_TIME_SHORT = "验证码发送太频繁，\n请稍后再试";
    private static String SEND_VERIFY_CODE_LIMITED = "验证码发送已达上限，\n请1小时后再尝试！";
    private static String SEND_VERIFY_CODE_TODAY_LIMITED = "验证码发送已达上限，\n请明日再尝试！";
    private static String MOBILE_PHONE_IS_USED = "该账号已绑定过手机号";
    private static String SEND_VERIFY_CODE_FAIL = "验证码发送失败";

    private static String UNKNOW = "未知错误码";
    private static String PASSWORD_UNIDENTICAL = "密码和确认密码不一致";
    private static String PASSWORD_NOT_EMPTY = "密码不能为空";
    private static String TOKEN_INVALID = "token失效";
    private static String USER_ACCOUNT_NOT_EXIST = "该账号不存在";
    private static String RESPONSE_DATA_FORMAT = "返回数据格式错误";
    private static String MOBILE_NUMBER_INVALID = "手机号格式不正确，\n请重新输入";

    private static String MOBILE_NUMBER_EXIST = "该手机号已注册";
    private static String EMAIL_NUMBER_INVALID = "无效的邮箱格式";
    private static String EMAIL_EMPTY_INVALID = "邮箱为空";


    private static String VERIFY_CODE_EMPTY = "验证码为空";
    private static String PASSWORD_INVALID = "密码格式不正确";
    private static String NET_REQUEST_ERROR = "请求网络错误";


    /**
     * For example, 2105 returns SEND_VERIFY_CODE_LIMITED, while 2104, which has no case, returns
     * UNKNOW. Case order does not matter because every case breaks.
     */
    public static String inquiryErrorMSG(int code) {

        String errMSG;

        switch (code) {
            case 1105:
                errMSG = PASSWORD_EMPTY;
                break;
            case 1108:
                errMSG = USER_CREATE_ERROR;
                break;
            case 1112:
                errMSG = PASSWORD_SHORT;
                break;
            case 1111:
                errMSG = LOGIN_FAIL;
                break;
            case 2100:
                errMSG = SEND_CODE_TIME_SHORT;
                break;
            case 2105:
                errMSG = SEND_VERIFY_CODE_LIMITED;
                break;
            case 2101:
                errMSG = SEND_VERIFY_CODE_TODAY_LIMITED;
                break;
            case 2200:
                errMSG = PHONE_EMPTY;
                break;
            case 2201:
                errMSG = PHONE_EXIST;
                break;
            case 2202:
                errMSG = SIGN_CODE_ERROR;
                break;
            case 2203:
                errMSG = SIGN_CODE_INVALID;
                break;
            case 2204:
                errMSG = MOBILE_PHONE_IS_USED;
                break;
            case 2205:
                errMSG = PHONE_UNUSER;
                break;
            // 2102 and 2103 share one message, the generic verification-code send failure.
            case 2102:
            case 2103:
                errMSG = SEND_VERIFY_CODE_FAIL;
                break;
            case 2300:
                errMSG = PASSWORD_UNIDENTICAL;
                break;
            case 2301:
                errMSG = PASSWORD_NOT_EMPTY;
                break;
            case 2302:
                errMSG = TOKEN_INVALID;
                break;
            case 2304:
                errMSG = USER_ACCOUNT_NOT_EXIST;
                break;
            // The negative codes cover input and format checks, such as bad response data, mobile
            // and email format, an empty code and password format, plus -1000 for a failed network
            // request.
            case -10:
                errMSG = RESPONSE_DATA_FORMAT;
                break;
            case -100:
                errMSG = MOBILE_NUMBER_INVALID;
                break;
            case 2701:
                errMSG = MOBILE_NUMBER_EXIST;
                break;
            case -103:
                errMSG = EMAIL_NUMBER_INVALID;
                break;
            case -104:
                errMSG = EMAIL_EMPTY_INVALID;
                break;
            case -101:
                errMSG = VERIFY_CODE_EMPTY;
                break;
            case -102:
                errMSG = PASSWORD_INVALID;
                break;
            case -1000:
                errMSG = NET_REQUEST_ERROR;
                break;

            // Any unlisted code, including zero, gets the unknown-code message rather than an
            // empty string.
            default:
                errMSG = UNKNOW;
        }

        return errMSG;
    }
}
