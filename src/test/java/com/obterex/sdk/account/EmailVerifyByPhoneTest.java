/*
 * Rewrites the served config so an e-mail registration is confirmed with a phone code. It then
 * registers through the e-mail window and checks the session and StandInServer's stored account.
 * The config is rewritten before start(), so the SDK starts with the changed value.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** email_register_verify_type 1: the e-mail registration is confirmed with a code sent to a phone. */
public class EmailVerifyByPhoneTest extends AccountHarness {

    @Test
    public void registrationCodeGoesToThePhone() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        // Only email_register_verify_type is changed; the rest of the served account block stays
        // as it was.
        config.getJSONObject("account").put("email_register_verify_type", 1);
        StandInServer.putConfig("3001", config.toString());
        start();
        openEmailLogin();
        tap("dd_account_register");
        type("dd_account_email_field", "bob@example.com");
        type("dd_account_password_field", "secret1");
        tap("dd_account_register_button");
        type("dd_enter_phone_et", "13600136000");
        // The code typed into dd_ly is the one sent to the phone number just entered, not to the
        // mail address.
        type("dd_ly", sendCode("13600136000"));
        tap("fp__account_register_button");

        JSONObject session = session(1);
        // The account type stays Email even though the code came by phone.
        assertEquals("Email", session.getString("account_type"));
        assertEquals("bob@example.com", new JSONObject(StandInServer.account(session.getString("fpid"))).getString("email"));
    }
}
