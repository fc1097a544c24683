/*
 * Drives the real-name window for a logged-in guest through its checks in order. These are an
 * empty name, an empty id, a malformed id, an under-18 id that the notice turns back, an id the
 * server refuses, and an adult id that succeeds. The server's account record shows nothing was
 * verified before the last step.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.stubs.server.StandInServer;
import org.json.JSONObject;
import org.junit.Test;

/** The real-name window: its checks and messages, the under-18 notice, and the passport's verdict. */
public class IdCardWindowTest extends RealNameHarness {

    @Test
    public void windowChecksTheEntriesAndSubmitsToThePassport() throws Exception {
        String fpid = new JSONObject(loginAsGuest()).getString("fpid");
        account("showBindIdCardWindowByString", "1");

        tap("fp__account_sms_large_login_button");
        assertEquals("请输入姓名", text("textItem"));
        submit("张三", "");
        assertEquals("请输入证件号码", text("textItem"));
        // Seventeen characters, one fewer than idOfAge builds, so the window rejects it.
        submit("张三", "11010519900307123");
        assertEquals("请输入有效的证件号码", text("textItem"));

        // under 18: the notice; "fill in again" goes back to the window, nothing is sent
        submit("张三", idOfAge(12));
        assertEquals("未成年提示", text("fp__core_dialog_title"));
        assertTrue(text("fp__core_dialog_content").contains("未满16岁"));
        tap("fp__core_dialog_negative");
        assertFalse(shown("fp__core_dialog_title"));
        assertTrue(shown("dd_id_et"));
        // Read from the server: the notice's negative button sent nothing.
        assertFalse(new JSONObject(StandInServer.account(fpid)).getBoolean("verified"));

        // an old 15-digit number passes the window but not the passport: its code and message reach the game
        submit("张三", "110105900307123");
        JSONObject error = new JSONObject(new JSONObject(events("OnAccountRealNameAuthError").get(0)).getString("msg"));
        // The server's refusal arrives with errorCode 0 and its own message, while the window
        // shows its own failure text.
        assertEquals(0, error.getInt("errorCode"));
        assertEquals("身份证号码不正确", error.getString("errorMsg"));
        assertEquals("实名认证失败！", text("textItem"));

        String adult = idOfAge(30);
        submit("张三", adult);
        assertEquals(1, events("onBindIdCardSuccessed").size());
        // The server stores the exact id that was submitted.
        assertEquals(adult, new JSONObject(StandInServer.account(fpid)).getString("id_card"));
        assertFalse("the window closed", shown("dd_id_et"));
    }
}
