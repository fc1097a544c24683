package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** Customer service (the channel's helpshift pages) and the language, from Unity. */
public class CustomerServiceTest extends AppHarness {

    @Test
    public void faqsAndConversationOpenTheConfiguredPages() {
        loginAsGuest();
        DDSdkUnityWrapper.ddOpenSDKClientDelegate();
        DDSdkUnityWrapper.ddOpenSDKClientRequestUnreadMessageCount();
        settle();
        // the channel has no unread count: only logged
        assertTrue(messages("onDDSdkUnreadCacheCount").isEmpty());

        DDSdkUnityWrapper.ddOpenSDKClientFAQs();
        settle();
        assertEquals("https://www.gamestudio.example/support/faq/", shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl());
        tap("fp__core_webview_close");
        DDSdkUnityWrapper.ddOpenSDKClientConversation();
        settle();
        assertEquals("https://www.gamestudio.example/support/conversation/", shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl());
    }

    @Test
    public void languageIsOnlyForTheInternationalChannel() {
        init();
        int windows = Screen.roots().size();
        int messages = UnityPlayer.MESSAGES.size();
        DDSdkUnityWrapper.setSDKLanguage(DDSdk.Languages.EN);
        settle();
        assertEquals(windows, Screen.roots().size());
        assertEquals(messages, UnityPlayer.MESSAGES.size());
    }
}
