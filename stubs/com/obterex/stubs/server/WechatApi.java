/*
 * Stand-in for WeChat's sns API (api.weixin.qq.com; the app reaches it through its wechat_api_host
 * setting), part of StandInServer. The WeChat app's part, a user agreeing to sign in, is
 * StandInServer.issueWechatCode: it gives the one-time code the app receives. Then
 * /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code trades the code for an
 * access token (the app id and secret must be those of a served config's social.wechat block), and
 * /sns/userinfo?access_token&openid answers the user. Errors are WeChat's {"errcode","errmsg"}.
 */
package com.obterex.stubs.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WechatApi {

    private static final long CODE_MILLIS = 5 * 60 * 1000L;
    private static final long TOKEN_SECONDS = 7200;

    /** A user's consent to one app: the code's, then the access token's. */
    private static final class Grant {
        final String appId;
        final String user;
        final long expires;

        Grant(String appId, String user, long expires) {
            this.appId = appId;
            this.user = user;
            this.expires = expires;
        }
    }

    private final Map<String, Grant> codes = new HashMap<>();
    private final Map<String, Grant> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    String issueCode(String appId, String user, long now) {
        String code = randomHex(16);
        codes.put(code, new Grant(appId, user, now + CODE_MILLIS));
        return code;
    }

    JSONObject accessToken(Map<String, String> p) throws JSONException {
        String appId = p.get("appid");
        JSONObject app = null;
        for (JSONObject config : StandInServer.knownConfigs()) {
            JSONObject social = config.optJSONObject("social");
            JSONObject wechat = social == null ? null : social.optJSONObject("wechat");
            if (wechat != null && wechat.optString("app_id").equals(appId)) {
                app = wechat;
            }
        }
        if (app == null) {
            return error(40013, "invalid appid");
        }
        if (!app.optString("app_key").equals(p.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(p.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        Grant grant = codes.remove(String.valueOf(p.get("code")));
        if (grant == null || grant.expires < StandInServer.now() || !grant.appId.equals(appId)) {
            return error(40029, "invalid code");
        }
        String token = randomHex(32);
        tokens.put(token, new Grant(appId, grant.user, StandInServer.now() + TOKEN_SECONDS * 1000));
        JSONObject answer = new JSONObject();
        answer.put("access_token", token);
        answer.put("expires_in", TOKEN_SECONDS);
        // The refresh token is random and stored nowhere, so nothing here can redeem it, whereas
        // WeChat's refresh_token can renew the access token.
        answer.put("refresh_token", randomHex(32));
        answer.put("openid", openId(appId, grant.user));
        answer.put("scope", "snsapi_userinfo");
        // The unionid is always given here; WeChat includes it only when the app is bound to an
        // Open Platform account.
        answer.put("unionid", unionId(grant.user));
        return answer;
    }

    JSONObject userInfo(Map<String, String> p) throws JSONException {
        Grant grant = tokens.get(String.valueOf(p.get("access_token")));
        if (grant == null || grant.expires < StandInServer.now()) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        String openId = openId(grant.appId, grant.user);
        if (!openId.equals(p.get("openid"))) {
            return error(40003, "invalid openid");
        }
        JSONObject answer = new JSONObject();
        answer.put("openid", openId);
        // The nickname is the user string given to issueCode, and sex, place and avatar are fixed
        // blanks, where WeChat answers the user's own profile.
        answer.put("nickname", grant.user);
        answer.put("sex", 0);
        answer.put("language", "zh_CN");
        answer.put("city", "");
        answer.put("province", "");
        answer.put("country", "");
        answer.put("headimgurl", "");
        answer.put("privilege", new JSONArray());
        answer.put("unionid", unionId(grant.user));
        return answer;
    }

    /** A user's id in one app; the same user has another openid in another app. */
    private static String openId(String appId, String user) {
        return "o" + Passport.hex(Passport.sha256("openid|" + appId + "|" + user)).substring(0, 27);
    }

    /** A user's id across the apps of one developer. */
    private static String unionId(String user) {
        return "u" + Passport.hex(Passport.sha256("unionid|" + user)).substring(0, 27);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Passport.hex(value);
    }
}
