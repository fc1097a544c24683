/*
 * Logs in, opens the bind panel through account("bind") and sends a code to a phone. The wrong
 * code is refused with 2202, and then the right one binds that phone to the same fpid.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** The supported method bind() with no type: the bind-phone panel; a wrong code is refused first. */
public class BindMethodTest extends AccountHarness {

    @Test
    public void bindOpensTheBindPhonePanel() throws Exception {
        start();
        String fpid = loggedIn(1, 1).getString("fpid");
        account("bind");
        type("dd_enter_phone_et", "13500135000");
        String code = sendCode("13500135000");
        // A code that cannot equal the sent one: 8888 if it is 9999, else 9999.
        type("code_et", code.equals("9999") ? "8888" : "9999");
        tap("fp__account_sms_large_login_button");
        assertEquals(2202, new JSONObject(event("onBindAccountError", 1).getString("msg")).getInt("errorCode"));

        type("code_et", code);
        tap("fp__account_sms_large_login_button");
        JSONObject session = new JSONObject(event("onBindAccountSuccess", 1).getString("msg"));
        assertEquals(fpid, session.getString("fpid"));
        // The bind event carries the same fpid, now with the mobile number.
        assertEquals("13500135000", session.getString("mobile"));
    }
}
