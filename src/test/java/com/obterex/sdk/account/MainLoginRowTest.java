/*
 * Opens the main login window and checks that the privacy link loads its page in the SDK web view.
 * It then checks the recommend badge on each of the five login items. Last it checks the guest
 * item's warning: cancel gives no login, and quick_login logs in with account type Express.
 */
package com.obterex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.junit.Test;

/** The login window's terms links and its row of other login types: the recommend badge, the guest warning. */
public class MainLoginRowTest extends AccountHarness {

    @Test
    public void guestItemWarnsThenLogsInAsGuest() throws Exception {
        start();
        login(0);
        tap("privacy_pro");
        assertEquals("https://www.gamestudio.example/privacy-policy/",
                shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl());
        tap("fp__core_webview_close");

        // wechat, qq, taptap, guest, email (the served adapters); only WeChat is recommended
        for (int i = 0; i < 5; i++) {
            // The badge is not inside the item. It is looked up by resource id in the item's
            // parent.
            View badge = ((ViewGroup) loginItem(i).getParent()).findViewById(
                    activity.getResources().getIdentifier("recommend_iv", "id", activity.getPackageName()));
            // Only index 0 shows the badge; the other four hide it with GONE, not INVISIBLE.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
        tap("checked_iv");
        loginItem(3).performClick();
        settle();
        assertEquals("游客账号只保存在本设备上，卸载游戏或更换设备后将无法找回。\n请尽快绑定手机号或第三方账号。", text("warning_tx"));
        tap("cancel");
        // Cancel on the warning ends with no login success at all.
        assertEquals(0, messages("onDDSdkLoginSuccess").size());

        // Clicking the same guest item again brings the warning back; this time it is accepted.
        loginItem(3).performClick();
        settle();
        tap("quick_login");
        assertEquals("Express", session(1).getString("account_type"));
        assertEquals(0, messages("onDDSdkLoginFail").size());
    }
}
