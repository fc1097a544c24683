/*
 * Stand-in for the passport server's client API (<passport_client_api_endpoint>/client_api.php?ver=5),
 * part of StandInServer: accounts (guest, e-mail, mobile, WeChat/QQ/TapTap ids), sessions,
 * verification codes (printed to the log instead of sent by SMS or e-mail), real-name verification
 * and the anti-addiction online-time counters. Requests are form posts with a "method"; answers are
 * {"status":1,"data":{...}} or {"status":0,"error":<code>,"data":{"msg":...}} with the codes the app
 * maps (DDErrorCode, 2501-2504, 2601-2602).
 */
package com.obterex.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Passport {

    /** The passport's refusal of a request: an error code and its message. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Account {
        final String fpid;
        final long createdMillis;
        String guid;
        String email;
        String passwordHash;
        String mobile;
        /** Platform ("wx", "qq", "taptap") -> platform id as the app sends it ("wx:<openid>"). */
        final Map<String, String> platformIds = new LinkedHashMap<>();
        String unionId;
        String platformName;
        boolean verified;
        String idCard;
        String name;
        String pi;
        String birthDate;
        /** "<kind>:<day>" (kind minor or guest) -> minutes online that day. */
        final Map<String, Integer> minutes = new HashMap<>();

        Account(String fpid, long createdMillis) {
            this.fpid = fpid;
            this.createdMillis = createdMillis;
        }
    }

    /** A code sent to someone, or a token given for a checked code: what it proves and until when. */
    private static final class Proof {
        final String value;
        final String target;
        final String type;
        final long expires;

        Proof(String value, String target, String type, long expires) {
            this.value = value;
            this.target = target;
            this.type = type;
            this.expires = expires;
        }
    }

    static final long SESSION_SECONDS = 7 * 24 * 3600L;
    private static final long CODE_MILLIS = 5 * 60 * 1000L;
    private static final long TOKEN_MILLIS = 30 * 60 * 1000L;
    private static final int MIN_PASSWORD = 6;
    /** Minutes a day: minors on school days and on weekends, guests. */
    private static final int MINOR_WORKDAY_MINUTES = 90;
    private static final int MINOR_HOLIDAY_MINUTES = 180;
    private static final int GUEST_MINUTES = 60;
    /** Minors and guests may not play from 22:00 to 08:00. */
    private static final int CURFEW_START = 22;
    private static final int CURFEW_END = 8;

    /**
     * All of the passport's state lives in this object's in-memory maps and nothing is written to
     * storage. Accounts, sessions, codes and tokens therefore last only as long as this Passport.
     */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session key -> {fpid, expiry millis}. */
    private final Map<String, Object[]> sessions = new HashMap<>();
    /** "<type>:<mobile or e-mail>" -> the code sent. */
    private final Map<String, Proof> codes = new HashMap<>();
    private final Map<String, Proof> tokens = new HashMap<>();
    /** Mobile or e-mail -> the last code printed for it. */
    final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextFpid = 100001;

    JSONObject answer(Map<String, String> p) throws JSONException {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", 1);
            reply.put("data", call(p));
        } catch (Refusal refusal) {
            reply.put("status", 0);
            reply.put("error", refusal.code);
            reply.put("data", new JSONObject().put("msg", refusal.getMessage()));
        }
        return reply;
    }

    private JSONObject call(Map<String, String> p) throws Refusal, JSONException {
        String method = p.get("method");
        switch (method == null ? "" : method) {
            case "express_login":
                return expressLogin(p);
            case "email_login":
                return emailLogin(p);
            case "social_login":
                return socialLogin(p);
            case "signup":
                return signup(p);
            case "check_session":
                return checkSession(p);
            case "get_account_info":
                return accountInfo(p);
            case "change_password":
                return changePassword(p);
            case "reset_password":
                return resetPassword(p);
            case "linkMobile":
                return linkMobile(p);
            case "emailValidation":
                return emailValidation(p);
            case "retrieve_signin_methods":
                return signinMethods(p);
            case "idCardVerified":
                return idCardVerified(p);
            case "onlineTime":
                return onlineTime(p);
            case "visitorOnlineTime":
                return visitorOnlineTime(p);
            case "LoginWithPhoneCode":
                return loginWithPhoneCode(p);
            case "loginWithSms":
                return loginWithPassword(p);
            case "SendCaptcha":
                return sendLoginCode(p);
            case "sendSms":
                return sendCode(p, p.get("mobile"));
            case "sendEmail":
                return sendCode(p, p.get("email"));
            case "captchaValidation":
                return checkCode(p);
            case "registerWithSms":
                return registerWithSms(p);
            case "resetPasswordConfirm":
                return resetPasswordConfirm(p);
            default:
                throw new Refusal(9999, "unknown method: " + method);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Logins and sign-up
    // ---------------------------------------------------------------------------------------------

    /** Guest: the account of that guid, or a new one. */
    private JSONObject expressLogin(Map<String, String> p) throws JSONException {
        String guid = p.get("guid");
        if (!isEmpty(guid)) {
            for (Account account : accounts.values()) {
                if (guid.equals(account.guid)) {
                    return session(account, false);
                }
            }
        }
        Account account = newAccount();
        account.guid = guid;
        return session(account, true);
    }

    private JSONObject emailLogin(Map<String, String> p) throws Refusal, JSONException {
        Account account = byEmail(p.get("email"));
        if (account == null) {
            throw new Refusal(2304, "邮箱未注册");
        }
        if (account.passwordHash == null || !account.passwordHash.equals(hash(p.get("password")))) {
            throw new Refusal(1111, "账号或密码错误");
        }
        return session(account, false);
    }

    /**
     * WeChat, QQ, TapTap: the account that platform id belongs to. Unknown, it is bound to the
     * account of the fpid sent (a bind), else to a new account. Bound to another account than the
     * fpid sent, that other account is answered: the app tells a conflict by the fpid.
     */
    private JSONObject socialLogin(Map<String, String> p) throws Refusal, JSONException {
        String platformId = p.get("platform_id");
        String socialType = p.get("social_type");
        if (isEmpty(platformId) || isEmpty(socialType) || !platformId.startsWith(socialType + ":")) {
            throw new Refusal(1108, "账号创建失败");
        }
        for (Account account : accounts.values()) {
            if (platformId.equals(account.platformIds.get(socialType))) {
                return session(account, false);
            }
        }
        String fpid = p.get("fpid");
        boolean isNew = isEmpty(fpid);
        Account account = isNew ? newAccount() : existing(fpid);
        if (account.platformIds.containsKey(socialType)) {
            throw new Refusal(1108, "该账号已绑定其它" + socialType + "账号");
        }
        account.platformIds.put(socialType, platformId);
        if (!isEmpty(p.get("union_id"))) {
            account.unionId = p.get("union_id");
        }
        if (!isEmpty(p.get("platform_name"))) {
            account.platformName = p.get("platform_name");
        }
        return session(account, isNew);
    }

    /** E-mail sign-up, or binding an e-mail and password to the account of the fpid sent. */
    private JSONObject signup(Map<String, String> p) throws Refusal, JSONException {
        String email = p.get("email");
        String password = p.get("password");
        checkNewEmail(email);
        checkPassword(password);
        String verifyType = p.containsKey("email_register_verify_type") ? p.get("email_register_verify_type") : "0";
        Proof token = null;
        if (!verifyType.equals("0")) {
            token = token(p.get("token"), "4");
            if (verifyType.equals("2") && !token.target.equals(email)) {
                throw new Refusal(2302, "token失效");
            }
        }
        String fpid = p.get("fpid");
        if (!isEmpty(fpid) && existing(fpid).email != null) {
            throw new Refusal(1108, "已经绑定过账号");
        }
        boolean isNew = isEmpty(fpid);
        Account account = isNew ? newAccount() : existing(fpid);
        if (token != null) {
            tokens.remove(token.value);
        }
        account.email = email;
        account.passwordHash = hash(password);
        return session(account, isNew);
    }

    /** Phone and the code of SendCaptcha: the account of that number, binding it, or a new one. */
    private JSONObject loginWithPhoneCode(Map<String, String> p) throws Refusal, JSONException {
        String mobile = p.get("mobile");
        if (isEmpty(mobile)) {
            throw new Refusal(2200, "请输入手机号");
        }
        useCode("login", mobile, p.get("code"));
        Account owner = byMobile(mobile);
        if (owner != null) {
            return session(owner, false);
        }
        String fpid = p.get("fpid");
        boolean isNew = isEmpty(fpid);
        Account account = isNew ? newAccount() : existing(fpid);
        if (account.mobile != null) {
            throw new Refusal(2204, "该账号已绑定过手机号");
        }
        account.mobile = mobile;
        return session(account, isNew);
    }

    private JSONObject loginWithPassword(Map<String, String> p) throws Refusal, JSONException {
        Account account = byMobile(p.get("mobile"));
        if (account == null) {
            throw new Refusal(2205, "该手机号未注册");
        }
        if (account.passwordHash == null || !account.passwordHash.equals(hash(p.get("password")))) {
            throw new Refusal(1111, "账号或密码错误");
        }
        return session(account, false);
    }

    /** A token of a register code (type 1): a new account with that number, or binding it (fpid). */
    private JSONObject registerWithSms(Map<String, String> p) throws Refusal, JSONException {
        String password = p.get("password");
        Proof token = token(p.get("token"), "1");
        checkPassword(password);
        if (byMobile(token.target) != null) {
            throw new Refusal(2701, "该手机号已注册");
        }
        String fpid = p.get("fpid");
        boolean isNew = isEmpty(fpid);
        Account account = isNew ? newAccount() : existing(fpid);
        if (account.mobile != null) {
            throw new Refusal(2204, "该账号已绑定过手机号");
        }
        account.mobile = token.target;
        account.passwordHash = hash(password);
        tokens.remove(token.value);
        return session(account, isNew);
    }

    private JSONObject checkSession(Map<String, String> p) throws Refusal, JSONException {
        Object[] session = sessions.get(nullToEmpty(p.get("session_key")));
        if (session == null || (Long) session[1] < StandInServer.now()) {
            throw new Refusal(2302, "token失效");
        }
        session[1] = StandInServer.now() + SESSION_SECONDS * 1000;
        return new JSONObject().put("fpid", session[0]).put("expire_in", SESSION_SECONDS);
    }

    private JSONObject session(Account account, boolean isNew) throws JSONException {
        String key = randomHex(16);
        sessions.put(key, new Object[]{account.fpid, StandInServer.now() + SESSION_SECONDS * 1000});
        JSONObject data = new JSONObject();
        data.put("fpid", account.fpid);
        data.put("session_key", key);
        data.put("session_expire_in", SESSION_SECONDS);
        data.put("created_ts", account.createdMillis / 1000);
        data.put("is_new", isNew);
        data.put("is_verify_id_card", account.verified);
        data.put("verify_idcard_status", account.verified ? 1 : 0);
        data.put("id_card_age", account.verified ? age(account) : -1);
        data.put("platform_ids", platformIds(account));
        if (account.email != null) {
            data.put("email", account.email);
        }
        return data;
    }

    // ---------------------------------------------------------------------------------------------
    // Account information and passwords
    // ---------------------------------------------------------------------------------------------

    private JSONObject accountInfo(Map<String, String> p) throws Refusal, JSONException {
        Account account = existing(p.get("fpid"));
        int age = account.verified ? age(account) : -1;
        JSONObject data = new JSONObject();
        data.put("fpid", account.fpid);
        data.put("verify_idcard_status", account.verified ? 1 : 0);
        data.put("is_verify_id_card", account.verified);
        data.put("id_card_age", age);
        data.put("id_card_age_gov", age);
        data.put("platform_ids", platformIds(account));
        if (account.verified) {
            data.put("id_card", masked(account.idCard));
            data.put("pi", account.pi);
        }
        if (account.email != null) {
            data.put("email", account.email);
        }
        return data;
    }

    private JSONObject changePassword(Map<String, String> p) throws Refusal, JSONException {
        Account account = existing(p.get("fpid"));
        if (account.passwordHash == null || !account.passwordHash.equals(hash(p.get("old_password")))) {
            throw new Refusal(1111, "密码错误");
        }
        checkPassword(p.get("new_password"));
        account.passwordHash = hash(p.get("new_password"));
        return new JSONObject().put("fpid", account.fpid);
    }

    /** Sets a new password and "mails" it: printed like a code. */
    private JSONObject resetPassword(Map<String, String> p) throws Refusal, JSONException {
        String email = p.get("email");
        Account account = byEmail(email);
        if (account == null) {
            throw new Refusal(2304, "邮箱未注册");
        }
        String password = randomHex(4);
        account.passwordHash = hash(password);
        print(email, password);
        return new JSONObject().put("fpid", account.fpid);
    }

    private JSONObject resetPasswordConfirm(Map<String, String> p) throws Refusal, JSONException {
        Proof token = token(p.get("token"), "2");
        String password = p.get("password");
        if (password == null || !password.equals(p.get("confirm_password"))) {
            throw new Refusal(2300, "密码和确认密码不一致");
        }
        checkPassword(password);
        Account account = byMobile(token.target);
        if (account == null) {
            throw new Refusal(2205, "该手机号未注册");
        }
        account.passwordHash = hash(password);
        tokens.remove(token.value);
        return new JSONObject().put("fpid", account.fpid);
    }

    /** A token of a link code (type 3) binds its number to the account. */
    private JSONObject linkMobile(Map<String, String> p) throws Refusal, JSONException {
        Account account = existing(p.get("fpid"));
        Proof token = token(p.get("token"), p.containsKey("type") ? p.get("type") : "3");
        Account owner = byMobile(token.target);
        if (owner != null && owner != account) {
            throw new Refusal(2201, "该手机号已被注册或绑定");
        }
        if (account.mobile != null && !account.mobile.equals(token.target)) {
            throw new Refusal(2204, "该账号已绑定过手机号");
        }
        account.mobile = token.target;
        tokens.remove(token.value);
        return new JSONObject().put("fpid", account.fpid).put("mobile", account.mobile);
    }

    private JSONObject emailValidation(Map<String, String> p) throws Refusal, JSONException {
        checkNewEmail(p.get("email"));
        return new JSONObject().put("email", p.get("email"));
    }

    /** Guest, e-mail and mobile, and the social platforms the game's config has helpers for. */
    private JSONObject signinMethods(Map<String, String> p) throws Refusal, JSONException {
        JSONObject config = StandInServer.configOf(p.get("game_id"));
        if (config == null) {
            throw new Refusal(9999, "unknown game: " + p.get("game_id"));
        }
        JSONArray methods = new JSONArray().put("express").put("email").put("mobile");
        JSONObject social = config.optJSONObject("social");
        JSONArray adapters = social == null ? null : social.has("adapters_v2") ? social.optJSONArray("adapters_v2") : social.optJSONArray("adapters");
        for (int i = 0; adapters != null && i < adapters.length(); i++) {
            String name = adapters.getString(i).toLowerCase();
            if (social.has(name)) {
                methods.put(name);
            }
        }
        return new JSONObject().put("signin_methods", methods);
    }

    // ---------------------------------------------------------------------------------------------
    // Codes by SMS or e-mail
    // ---------------------------------------------------------------------------------------------

    /** The login code of the phone-login window ("length" digits). */
    private JSONObject sendLoginCode(Map<String, String> p) throws Refusal, JSONException {
        String mobile = p.get("mobile");
        if (isEmpty(mobile)) {
            throw new Refusal(2200, "请输入手机号");
        }
        String fpid = p.get("fpid");
        if (!isEmpty(fpid)) {
            Account account = existing(fpid);
            Account owner = byMobile(mobile);
            if (owner != null && owner != account) {
                throw new Refusal(2201, "该手机号已被注册或绑定");
            }
            if (account.mobile != null && !account.mobile.equals(mobile)) {
                throw new Refusal(2204, "该账号已绑定过手机号");
            }
        }
        int length = 4;
        try {
            length = Math.max(4, Math.min(8, Integer.parseInt(p.get("length"))));
        } catch (NumberFormatException e) {
            // the default length
        }
        sendNewCode("login", mobile, length);
        return new JSONObject().put("mobile", mobile);
    }

    /** sendSms / sendEmail: type 1 register, 2 reset password, 3 link, 4 e-mail sign-up. */
    private JSONObject sendCode(Map<String, String> p, String target) throws Refusal, JSONException {
        String type = nullToEmpty(p.get("type"));
        if (isEmpty(target)) {
            throw new Refusal(2200, "请输入手机号");
        }
        Account owner = target.contains("@") ? byEmail(target) : byMobile(target);
        switch (type) {
            case "1":
                if (owner != null) {
                    throw new Refusal(2701, "该手机号已注册");
                }
                break;
            case "2":
                if (owner != null) {
                    break;
                }
                throw new Refusal(2205, "该手机号未注册");
            case "3":
                if (owner != null) {
                    throw new Refusal(2201, "该手机号已被注册或绑定");
                }
                break;
            case "4":
                break;
            default:
                throw new Refusal(2102, "验证码发送失败");
        }
        sendNewCode(type, target, 6);
        return new JSONObject().put("type", type);
    }

    /** A right code gives a token that proves it, for the next step. */
    private JSONObject checkCode(Map<String, String> p) throws Refusal, JSONException {
        String target = p.get("mobile");
        String type = nullToEmpty(p.get("type"));
        useCode(type, target, p.get("code"));
        String token = randomHex(16);
        tokens.put(token, new Proof(token, target, type, StandInServer.now() + TOKEN_MILLIS));
        return new JSONObject().put("token", token);
    }

    private void sendNewCode(String type, String target, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(type + ":" + target, new Proof(code.toString(), target, type, StandInServer.now() + CODE_MILLIS));
        print(target, code.toString());
    }

    private void print(String who, String code) {
        lastCodes.put(who, code);
        StandInServer.log("code for " + who + ": " + code);
    }

    private void useCode(String type, String target, String code) throws Refusal {
        if (isEmpty(code)) {
            throw new Refusal(-101, "验证码为空");
        }
        Proof sent = codes.get(type + ":" + target);
        if (sent == null || sent.expires < StandInServer.now()) {
            throw new Refusal(2203, "验证码失效");
        }
        if (!sent.value.equals(code)) {
            throw new Refusal(2202, "验证码不正确");
        }
        codes.remove(type + ":" + target);
    }

    /** A valid token of that type; the caller spends it (tokens.remove) once the request succeeds. */
    private Proof token(String value, String type) throws Refusal {
        Proof token = tokens.get(nullToEmpty(value));
        if (token == null || token.expires < StandInServer.now() || !token.type.equals(type)) {
            throw new Refusal(2302, "token失效");
        }
        return token;
    }

    // ---------------------------------------------------------------------------------------------
    // Real name and online time
    // ---------------------------------------------------------------------------------------------

    /**
     * The id number is checked as a PRC resident id (18 characters, birth date, check digit) and the
     * name must be given. Answers code 1 and the person's pi, or code 0 and why.
     */
    private JSONObject idCardVerified(Map<String, String> p) throws Refusal, JSONException {
        // Only the form of the number is checked, and any non-empty name is accepted. Nothing asks
        // a registry whether the name and the number belong to one person, and pi is made here
        // rather than issued.
        Account account = existing(p.get("fpid"));
        String idCard = nullToEmpty(p.get("id_card")).trim().toUpperCase();
        String name = nullToEmpty(p.get("name")).trim();
        String birthDate = birthDate(idCard);
        if (birthDate == null) {
            return new JSONObject().put("code", 0).put("msg", "身份证号码不正确");
        }
        if (name.isEmpty()) {
            return new JSONObject().put("code", 0).put("msg", "姓名不能为空");
        }
        account.verified = true;
        account.idCard = idCard;
        account.name = name;
        account.birthDate = birthDate;
        // Because pi is the first 38 hex characters of SHA-256 of "<id>|<name>", the same number
        // and name always give the same pi here.
        account.pi = hex(sha256(idCard + "|" + name)).substring(0, 38);
        return new JSONObject().put("code", 1).put("msg", "实名认证成功").put("pi", account.pi).put("age", age(account));
    }

    /** The birth date (yyyyMMdd) of a well-formed id number, else null. */
    private static String birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idCard.charAt(17)) {
            return null;
        }
        String date = idCard.substring(6, 14);
        try {
            LocalDate birth = LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            LocalDate today = Instant.ofEpochMilli(StandInServer.now()).atZone(StandInServer.ZONE).toLocalDate();
            return birth.getYear() < 1900 || birth.isAfter(today) ? null : date;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int age(Account account) {
        LocalDate birth = LocalDate.parse(account.birthDate, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate today = Instant.ofEpochMilli(StandInServer.now()).atZone(StandInServer.ZONE).toLocalDate();
        return Period.between(birth, today).getYears();
    }

    /**
     * A verified minor's heartbeat: interval_time minutes are added to today's. Refused with 2501
     * for an account the rules don't cover, 2502 from 22:00 to 08:00, 2503/2504 when the day's
     * allowance (90 minutes on school days, 180 at weekends) is used up. current_time (seconds), when
     * sent, is the time the rules are applied at.
     */
    private JSONObject onlineTime(Map<String, String> p) throws Refusal, JSONException {
        Account account = existing(p.get("fpid"));
        if (!account.verified) {
            throw new Refusal(2501, "未实名认证");
        }
        if (age(account) >= 18) {
            throw new Refusal(2501, "用户年龄超过18周岁");
        }
        ZonedDateTime at = timeOf(p);
        // Only Saturday and Sunday count as holidays here. A public holiday that falls on a
        // weekday still gets the 90-minute school-day allowance.
        boolean holiday = at.getDayOfWeek() == DayOfWeek.SATURDAY || at.getDayOfWeek() == DayOfWeek.SUNDAY;
        int used = addMinutes(account, "minor", at, p.get("interval_time"));
        if (at.getHour() >= CURFEW_START || at.getHour() < CURFEW_END) {
            throw new Refusal(2502, "年龄不超过18周岁，22:00-次日8:00时间段不能上线");
        }
        int allowance = holiday ? MINOR_HOLIDAY_MINUTES : MINOR_WORKDAY_MINUTES;
        if (used >= allowance) {
            throw holiday ? new Refusal(2504, "未成年防沉迷节假日提示: 也别玩太久了")
                    : new Refusal(2503, "未成年防沉迷提示: 玩太久了，该休息了");
        }
        JSONObject data = new JSONObject();
        data.put("id_card", masked(account.idCard));
        data.put("online_time", used);
        data.put("is_holiday", holiday ? 1 : 0);
        data.put("surplus_time", allowance - used);
        data.put("surplus_time_from_limit", secondsToCurfew(at));
        return data;
    }

    /**
     * A guest's heartbeat: interval_time minutes are added to today's. Refused with 2602 from 22:00
     * to 08:00, 2601 when the day's allowance (60 minutes, or expire_time when sent) is used up.
     */
    private JSONObject visitorOnlineTime(Map<String, String> p) throws Refusal, JSONException {
        Account account = existing(p.get("fpid"));
        ZonedDateTime at = timeOf(p);
        int used = addMinutes(account, "guest", at, p.get("interval_time"));
        if (at.getHour() >= CURFEW_START || at.getHour() < CURFEW_END) {
            throw new Refusal(2602, "游客用户，该时间段不能上线");
        }
        int allowance = GUEST_MINUTES;
        if (!isEmpty(p.get("expire_time"))) {
            allowance = Integer.parseInt(p.get("expire_time"));
        }
        if (used >= allowance) {
            throw new Refusal(2601, "游客用户，超时");
        }
        JSONObject data = new JSONObject();
        data.put("online_time", used);
        data.put("surplus_time", allowance - used);
        data.put("surplus_time_from_limit", secondsToCurfew(at));
        return data;
    }

    private static ZonedDateTime timeOf(Map<String, String> p) {
        String current = p.get("current_time");
        long millis = isEmpty(current) ? StandInServer.now() : Long.parseLong(current) * 1000;
        return Instant.ofEpochMilli(millis).atZone(StandInServer.ZONE);
    }

    private static int addMinutes(Account account, String kind, ZonedDateTime at, String interval) {
        String key = kind + ":" + at.toLocalDate();
        int minutes = isEmpty(interval) ? 0 : Integer.parseInt(interval);
        int used = account.minutes.getOrDefault(key, 0) + minutes;
        account.minutes.put(key, used);
        return used;
    }

    private static long secondsToCurfew(ZonedDateTime at) {
        ZonedDateTime curfew = at.toLocalDate().atTime(CURFEW_START, 0).atZone(StandInServer.ZONE);
        return Math.max(0, curfew.toEpochSecond() - at.toEpochSecond());
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts
    // ---------------------------------------------------------------------------------------------

    private Account newAccount() {
        Account account = new Account(String.valueOf(nextFpid++), StandInServer.now());
        accounts.put(account.fpid, account);
        return account;
    }

    private Account existing(String fpid) throws Refusal {
        Account account = accounts.get(nullToEmpty(fpid));
        if (account == null) {
            throw new Refusal(2304, "该账号不存在");
        }
        return account;
    }

    private Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    /** The verified age of a fpid, -1 when unverified or unknown. */
    int verifiedAge(String fpid) {
        Account account = accounts.get(nullToEmpty(fpid));
        return account == null || !account.verified ? -1 : age(account);
    }

    private void checkNewEmail(String email) throws Refusal {
        if (isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal(1108, "无效的邮箱格式");
        }
        if (byEmail(email) != null) {
            throw new Refusal(1108, "邮箱已经是注册账号，请输入其它邮箱");
        }
    }

    private static void checkPassword(String password) throws Refusal {
        if (isEmpty(password)) {
            throw new Refusal(2301, "密码不能为空");
        }
        if (password.length() < MIN_PASSWORD) {
            throw new Refusal(1112, "密码太短");
        }
    }

    private static JSONObject platformIds(Account account) throws JSONException {
        JSONObject ids = new JSONObject();
        for (Map.Entry<String, String> entry : account.platformIds.entrySet()) {
            ids.put(entry.getKey(), entry.getValue());
        }
        if (account.mobile != null) {
            ids.put("mobile", "mobile:" + account.mobile);
        }
        return ids;
    }

    /** Everything the account holds, for tests. */
    JSONObject describe(Account account) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fpid", account.fpid);
        json.put("created_ts", account.createdMillis / 1000);
        json.put("guid", account.guid);
        json.put("email", account.email);
        json.put("has_password", account.passwordHash != null);
        json.put("mobile", account.mobile);
        json.put("platform_ids", platformIds(account));
        json.put("union_id", account.unionId);
        json.put("platform_name", account.platformName);
        json.put("verified", account.verified);
        json.put("id_card", account.idCard);
        json.put("name", account.name);
        json.put("pi", account.pi);
        json.put("age", account.verified ? age(account) : -1);
        json.put("minutes", new JSONObject(account.minutes));
        return json;
    }

    private static String masked(String idCard) {
        return idCard.substring(0, 6) + "********" + idCard.substring(14);
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return hex(value);
    }

    private static String hash(String password) {
        return password == null ? null : hex(sha256(password));
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
