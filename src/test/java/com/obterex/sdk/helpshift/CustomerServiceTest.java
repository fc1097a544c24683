/*
 * After init alone, with no login, the FAQ and conversation calls each open the SDK web dialog on
 * their configured page. The dialog is closed between the two calls.
 */
package com.obterex.sdk.helpshift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** Customer service from Unity: the pages the helpshift config names open in the SDK's web dialog. */
public class CustomerServiceTest extends AppHarness {

    @Test
    public void faqAndConversationOpenTheirPages() {
        init();
        DDSdkUnityWrapper.ddOpenSDKClientFAQs();
        settle();
        assertEquals("https://www.gamestudio.example/support/faq/",
                shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl());
        // The first dialog is closed before the second call opens its own page.
        tap("fp__core_webview_close");

        DDSdkUnityWrapper.ddOpenSDKClientConversation();
        settle();
        assertEquals("https://www.gamestudio.example/support/conversation/",
                shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl());
    }
}
