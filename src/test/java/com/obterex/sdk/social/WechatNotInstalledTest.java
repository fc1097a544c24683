/*
 * Without installWeChat, a WeChat login (type 2) must end in one onDDSdkLoginFail carrying the
 * install message, with no success.
 */
package com.obterex.sdk.social;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Without the WeChat app on the phone a WeChat login fails at once. */
public class WechatNotInstalledTest extends SocialHarness {

    @Test
    public void weChatLoginFailsWhenWeChatIsNotInstalled() {
        start();
        login(2);
        assertEquals("请安装微信客户端", await("onDDSdkLoginFail", 1));
        assertEquals(0, messages("onDDSdkLoginSuccess").size());
    }
}
