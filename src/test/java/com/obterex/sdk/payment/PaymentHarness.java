/*
 * A base for payment tests. playerOfAge logs in a guest and verifies an identity of the given age
 * through RealNameHarness. pay then sends a full Unity payment JSON and settles, and last parses
 * the newest payload of a Unity method. Tests call playerOfAge before pay, so a verified player
 * exists.
 */
package com.obterex.sdk.payment;

import com.obterex.sdk.account.AntiAddiction.RealNameHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONException;
import org.json.JSONObject;

/** A player who can pay: logged in as a guest and verified, and Unity's ddOpenSDKPay. */
public abstract class PaymentHarness extends RealNameHarness {

    /** Logs in as a guest and verifies the real name of someone that old; returns the fpid. */
    protected static String playerOfAge(int years) throws JSONException {
        String fpid = new JSONObject(loginAsGuest()).getString("fpid");
        verify(idOfAge(years));
        return fpid;
    }

    /** ddOpenSDKPay with the JSON the Unity scripts send: price in fen, the game's order number as cargo. */
    protected static void pay(String orderNum, int priceFen) {
        // amount is a string in fen, and through_cargo repeats orderNum, which comes back as msg
        // on success. appserverid is the key whose absence PayRequestTest checks.
        DDSdkUnityWrapper.ddOpenSDKPay("{\"orderNum\":\"" + orderNum + "\",\"amount\":\"" + priceFen + "\",\"appserverid\":1,"
                + "\"exchangeRate\":10,\"productId\":\"gem60\",\"productCount\":1,\"productName\":\"60 gems\","
                + "\"productDesc\":\"a pile\",\"through_cargo\":\"" + orderNum + "\",\"balance\":\"0\",\"vip\":\"0\","
                + "\"lv\":\"1\",\"partyName\":\"none\",\"roleName\":\"hero\",\"roleId\":\"r1\",\"serverName\":\"s1\","
                + "\"company\":\"co\",\"currencyName\":\"gem\"}");
        // settle() runs the queued work, so the picker is on screen when the caller taps.
        settle();
    }

    /** The JSON payload of the last message of that method. */
    protected static JSONObject last(String method) throws JSONException {
        return new JSONObject(message(method));
    }
}
