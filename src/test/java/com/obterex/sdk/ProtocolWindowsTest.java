package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

public class ProtocolWindowsTest extends AppHarness {

    /**
     * Runs the named supported method on ObterexSdk and reads the last URL the core web view
     * loaded. It then taps the close button, so the next call finds a new web view rather than
     * this one.
     */
    private static String shown(String method) {
        DDSdkUnityWrapper.ddOpenRunSupportedMethod(method, "com.obterex.sdk.ObterexSdk");
        settle();
        String url = shadowOf((WebView) view("fp__core_webview")).getLastLoadedUrl();
        tap("fp__core_webview_close");
        return url;
    }

    @Test
    public void privacyAndServiceWindowsShowTheConfiguredPages() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        config.getJSONObject("config").put("terms_of_service_url", "https://www.gamestudio.example/terms/2024/");
        StandInServer.putConfig("3001", config.toString());
        init();
        // Nothing here sets the privacy URL, so this value is the served one.
        assertEquals("https://www.gamestudio.example/privacy-policy/", shown("showPrivacyWindow"));
        assertEquals("https://www.gamestudio.example/terms/2024/", shown("showUserServiceWindow"));
    }
}
