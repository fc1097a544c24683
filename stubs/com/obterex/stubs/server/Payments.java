/*
 * Stand-in for the payment server, part of StandInServer: it creates orders and hands each pay
 * helper what it passes to its payment app, signed as that app expects: /alipay_sign_data/ (Alipay's
 * orderInfo string, RSA2), /wechat_sign_data/ (WeChat Pay's PayReq fields, MD5), and
 * /payment/generate_channel_order/ (QQ wallet's token, nonce and HMAC-SHA1 sign). The review
 * /payment/fake_pay/ takes no payment: it records the order and answers it unpaid. Orders stay
 * unpaid; minors' limits (1400-1402, 1404) are checked against the passport's real-name data.
 */
package com.obterex.stubs.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each signing endpoint first finds the helper's payment block by the appid sent, then has
 * newOrder check the uid, the amount and the real-name age and record the order, so an unknown
 * appid is refused before an order id is used. A Refusal from either step becomes status "fail"
 * with its code and message as JSON text in data, except in channelOrder, where code "0" answers
 * status "0". fakePay skips the config lookup and records a "review" order. Order ids are the time
 * in StandInServer.ZONE as yyyyMMddHHmmss plus this instance's counter padded to six digits, so
 * the first ends in 000001. The merchant key is random per instance and the Alipay key pair is
 * made on the first Alipay order, so after StandInServer.reset() orders are signed with new keys.
 */
final class Payments {

    static final class Order {
        final String orderId;
        final String channel;
        final String appId;
        final String uid;
        final String productId;
        final String throughCargo;
        final double amount;
        final long created;

        Order(String orderId, String channel, String appId, String uid, String productId, String throughCargo, double amount, long created) {
            this.orderId = orderId;
            this.channel = channel;
            this.appId = appId;
            this.uid = uid;
            this.productId = productId;
            this.throughCargo = throughCargo;
            this.amount = amount;
            this.created = created;
        }

        JSONObject describe() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("order_id", orderId);
            json.put("channel", channel);
            json.put("appid", appId);
            json.put("uid", uid);
            json.put("product_id", productId);
            json.put("through_cargo", throughCargo);
            json.put("amount", amount);
            json.put("created", created);
            return json;
        }
    }

    /** An order the server won't create: the code the app maps, and why. */
    private static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final Map<String, Order> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The merchant keys of this server run: WeChat Pay's API key, QQ wallet's app key, Alipay's RSA key. */
    private final String merchantKey = randomHex(16);
    private KeyPair alipayKey;
    private long nextOrder = 1;

    JSONObject alipay(Map<String, String> p) throws Exception {
        Order order;
        JSONObject helper;
        try {
            helper = helperConfig("alipay", p.get("appid"));
            order = newOrder("alipay", p);
        } catch (Refusal refusal) {
            return refused(refusal);
        }
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", order.orderId);
        biz.put("total_amount", String.format(Locale.ROOT, "%.2f", order.amount));
        biz.put("subject", order.productId);
        biz.put("body", order.throughCargo);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("timeout_express", "30m");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", helper.optString("alipay_app_id", order.appId));
        fields.put("biz_content", biz.toString());
        fields.put("charset", "utf-8");
        fields.put("format", "JSON");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(order.created).atZone(StandInServer.ZONE)));
        fields.put("version", "1.0");
        StringBuilder unsigned = new StringBuilder();
        StringBuilder orderInfo = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            unsigned.append(unsigned.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            orderInfo.append(orderInfo.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        // A merchant server signs with a key registered with Alipay; this stub signs with a key
        // pair made in this run, so the sign matches no key Alipay holds.
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        }
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(alipayKey.getPrivate());
        rsa.update(unsigned.toString().getBytes(StandardCharsets.UTF_8));
        orderInfo.append("&sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(rsa.sign()), StandardCharsets.UTF_8));
        return new JSONObject().put("status", "ok").put("order_id", order.orderId).put("data", orderInfo.toString());
    }

    JSONObject wechat(Map<String, String> p) throws Exception {
        Order order;
        JSONObject helper;
        try {
            helper = helperConfig("wechat", p.get("appid"));
            order = newOrder("wechat", p);
        } catch (Refusal refusal) {
            return refused(refusal);
        }
        Map<String, String> req = new TreeMap<>();
        req.put("appid", helper.getString("app_id"));
        req.put("partnerid", helper.optString("mch_id", order.appId));
        // Real prepay ids come from WeChat Pay's unified order API; this stub makes one up from
        // the order's time and 12 random bytes in hex, which WeChat Pay would not know.
        req.put("prepayid", "wx" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(order.created).atZone(StandInServer.ZONE)) + randomHex(12));
        req.put("noncestr", randomHex(16));
        req.put("timestamp", String.valueOf(order.created / 1000));
        req.put("package", "Sign=WXPay");
        StringBuilder unsigned = new StringBuilder();
        for (Map.Entry<String, String> field : req.entrySet()) {
            unsigned.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        unsigned.append("key=").append(merchantKey);
        JSONObject data = new JSONObject(req);
        data.put("sign", Passport.hex(md5(unsigned.toString())).toUpperCase());
        return new JSONObject().put("status", "ok").put("order_id", order.orderId).put("data", data.toString());
    }

    /** QQ wallet; an unknown app or account is answered with status "0". */
    JSONObject channelOrder(Map<String, String> p) throws Exception {
        Order order;
        JSONObject helper;
        try {
            helper = helperConfig("qq", p.get("appid"));
            order = newOrder("qq", p);
        } catch (Refusal refusal) {
            if (refusal.code.equals("0")) {
                return new JSONObject().put("status", "0").put("data", "").put("msg", refusal.getMessage());
            }
            return refused(refusal);
        }
        String token = randomHex(16);
        String nonce = randomHex(8);
        String unsigned = "appId=" + helper.getString("app_id") + "&bargainorId=" + helper.getString("mch_id")
                + "&nonce=" + nonce + "&pubAcc=&tokenId=" + token;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((merchantKey + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sign = Base64.getEncoder().encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        JSONObject data = new JSONObject().put("token", token).put("sign", sign).put("nonce", nonce);
        return new JSONObject().put("status", "ok").put("order_id", order.orderId).put("data", data.toString());
    }

    /** Review mode: the order is recorded, and stays unpaid. */
    JSONObject fakePay(Map<String, String> p) throws Exception {
        Order order;
        try {
            order = newOrder("review", p);
        } catch (Refusal refusal) {
            return refused(refusal);
        }
        JSONObject data = new JSONObject().put("code", "0").put("msg", "fake_pay takes no payment");
        return new JSONObject().put("status", "unpaid").put("order_id", order.orderId).put("data", data.toString());
    }

    /**
     * A new order for a known account within the limits for its age: unverified 1400, under 8 1401,
     * 8-15 more than 50 at once 1402, 16-17 more than 100 at once 1404. An unknown account or amount
     * is code "0".
     */
    private Order newOrder(String channel, Map<String, String> p) throws Refusal {
        String uid = p.get("uid");
        if (uid == null || !StandInServer.passport.accounts.containsKey(uid)) {
            throw new Refusal("0", "unknown uid: " + uid);
        }
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Refusal("0", "bad amount: " + p.get("amount"));
        }
        long now = StandInServer.now();
        int age = StandInServer.passport.verifiedAge(uid);
        if (age < 0) {
            throw new Refusal("1400", "身份验证错误，不可购买");
        } else if (age < 8) {
            throw new Refusal("1401", "不支持0-8岁用户购买");
        } else if (age < 16 && amount > 50) {
            throw new Refusal("1402", "8-16岁用户单笔支付超过50元");
        } else if (age < 18 && amount > 100) {
            throw new Refusal("1404", "16-18岁用户单笔支付超过100元");
        }
        String orderId = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(Instant.ofEpochMilli(now).atZone(StandInServer.ZONE))
                + String.format(Locale.ROOT, "%06d", nextOrder++);
        Order order = new Order(orderId, channel, p.get("appid"), uid, p.get("product_id"), p.get("through_cargo"), amount, now);
        orders.put(orderId, order);
        return order;
    }

    /** The payment block of that helper whose payment_app_id is the appid sent, in a served config. */
    private static JSONObject helperConfig(String helper, String appId) throws Refusal, JSONException {
        for (JSONObject config : StandInServer.knownConfigs()) {
            JSONObject payment = config.optJSONObject("payment");
            JSONObject block = payment == null ? null : payment.optJSONObject(helper);
            if (block != null && block.optString("payment_app_id").equals(appId)) {
                return block;
            }
        }
        throw new Refusal("0", "unknown appid for " + helper + ": " + appId);
    }

    private static JSONObject refused(Refusal refusal) throws JSONException {
        JSONObject data = new JSONObject().put("code", refusal.code).put("msg", refusal.getMessage());
        return new JSONObject().put("status", "fail").put("data", data.toString());
    }

    private static byte[] md5(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Passport.hex(value);
    }
}
