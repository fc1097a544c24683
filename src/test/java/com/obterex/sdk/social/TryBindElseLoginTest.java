/*
 * Logs in with WeChat, logs out, and logs in as a guest, then runs tryBindElseLogin three ways. By
 * integer 8 it binds TapTap to the guest's account. By string "0" it logs into the WeChat account,
 * and the online monitor reports once more. By "1", with QQ cancelling, it reports errorCode 2601
 * and adds no success.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import com.tencent.tauth.Tencent;
import com.wellaza.sdk.core.OnlineMonitorTest;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LogUtil;
import org.json.JSONObject;
import org.junit.Test;

/**
 * tryBindElseLogin binds a free social user, logs in to the account of a bound one (the online monitor started
 * again for it), and reports a failed sign-in.
 */
public class TryBindElseLoginTest extends SocialHarness {

    @Test
    public void bindsOrLogsInOrReportsTheError() throws Exception {
        // Logging is on because OnlineMonitorTest.reports reads the monitor's answers from the
        // log.
        LogUtil.setLOG(true);
        installWeChat();
        start();
        String weChatFpid = loggedIn(2, 1).getString("fpid");
        DDSdkUnityWrapper.ddOpenSDKLogout();
        // The guest login is the second login success, hence count 2.
        String guestFpid = loggedIn(1, 2).getString("fpid");

        account("tryBindElseLoginByInteger", 8);
        JSONObject bind = event("onBindOrLoginSuccess", 1);
        assertEquals(true, bind.getBoolean("isbind"));
        assertEquals(guestFpid, bind.getJSONObject("obterexSession").getString("fpid"));
        assertEquals("TapTap", bind.getJSONObject("obterexSession").getString("account_type"));

        // Reports are counted before the login, so only the ones it causes are compared.
        int reports = OnlineMonitorTest.reports().size();
        account("tryBindElseLoginByString", "0");
        JSONObject login = event("onBindOrLoginSuccess", 2);
        assertEquals(false, login.getBoolean("isbind"));
        assertEquals(weChatFpid, login.getJSONObject("obterexSession").getString("fpid"));
        assertEquals(weChatFpid, DDSdkUnityWrapper.ddOpenSDKGetUid());
        // the served config has the SDK run the online monitor: it starts again for the account logged in to
        until(() -> OnlineMonitorTest.reports().size() > reports);
        assertEquals(reports + 1, OnlineMonitorTest.reports().size());

        Tencent.answerNextWithCancel();
        account("tryBindElseLoginByString", "1");
        assertEquals(2601, event("onBindOrLoginError", 1).getJSONObject("error").getInt("errorCode"));
        assertEquals(2, events("onBindOrLoginSuccess").size());
    }
}
