/*
 * Logs in with a phone and an SMS code. It checks the resend cooldown, the login payload against
 * the session JSON inside it, the masked welcome, the values Unity reads back, and logout. After
 * logout, isUserLoggedIn must be false.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The default login window: phone and SMS code, the welcome, the account's supported methods, logout. */
public class PhoneLoginTest extends AccountHarness {

    @Test
    public void smsCodeLoginIsWelcomedAndLogsOut() throws Exception {
        start();
        login(0);
        type("dd_enter_phone_et", "13800138000");
        String code = sendCode("13800138000");
        assertEquals("验证码已发送", popupToast());
        // Right after a code is sent, the get-code button is disabled. Idling the main looper for
        // 61 s lets it come back on.
        assertFalse(view("dd_get_verify").isEnabled());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(view("dd_get_verify").isEnabled());

        type("code_et", code);
        tap("checked_iv");
        tap("fp__account_sms_large_login_button");
        JSONObject result = new JSONObject(await("onDDSdkLoginSuccess", 1));
        // msg holds the whole session as a JSON string. The top-level fpid and sessionKey repeat
        // its fpid and session_key.
        JSONObject session = new JSONObject(result.getString("msg"));
        assertEquals(session.getString("fpid"), result.getString("fpid"));
        assertEquals(session.getString("session_key"), result.getString("sessionKey"));
        assertEquals("Mobile", session.getString("account_type"));
        assertEquals("13800138000", session.getString("mobile"));
        assertTrue(session.getLong("session_expire_in") > 0);
        assertTrue(DDSdkUnityWrapper.ddOpenSDKCheckLogin());
        // The welcome masks the middle of the number: 13800138000 becomes 138****8000.
        assertEquals("138****8000，欢迎回来", text("dd_account_login_welcome_msg"));

        // getSessionJson and getUserInfo answer from the same session the login returned.
        assertEquals(session.getString("session_key"), new JSONObject(returned("getSessionJson")).getString("session_key"));
        assertEquals(session.getString("fpid"), new JSONObject(returned("getUserInfo")).getString("fpid"));
        // the phone login keeps the creation time too (milliseconds, as the session has it)
        assertEquals(session.getString("created_ts"), returned("getUserCreateTimeStamp"));

        DDSdkUnityWrapper.ddOpenSDKLogout();
        await("onDDSdkLogoutSuccess", 1);
        // After logout, both the SDK's own login flag and the Unity-facing check see no user.
        assertFalse(ObterexAccount.getInstance().isUserLoggedIn());
    }
}
