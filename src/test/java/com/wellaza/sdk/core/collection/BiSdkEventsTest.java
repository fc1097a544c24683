/*
 * Initialises the SDK, then walks the login window and the real-name window, failing once in each
 * before succeeding. It checks that every SDK event reaches the collector on SDK_TAG with its
 * properties and the right user_id. sdkEvent finds the index-th record of an event and checks its
 * tag and signature.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The SDK's own events go to the collector's "sdk.data.eventcollection" stream: game_start when it installs, the
 * login window's and the real-name window's events, login_success when the passport lets the player in.
 */
public class BiSdkEventsTest extends CollectorHarness {

    static final String SDK_TAG = "sdk.data.eventcollection";

    @Test
    public void installLoginAndRealNameEventsReachTheCollector() throws Exception {
        init();
        JSONObject gameStart = sdkEvent("game_start", 0);
        assertEquals(BI_APP, gameStart.getJSONObject("body").getString("app_id"));
        // game_start comes before any login, so its user_id is unknown.
        assertEquals("unknown", gameStart.getJSONObject("body").getString("user_id"));

        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        sdkEvent("login_page_show", 0);
        // Tapping login with nothing entered gives login_try with mode 1 and login_fail with
        // error_code 10001.
        tap("fp__account_sms_large_login_button");
        assertEquals("1", sdkEvent("login_try", 0).getJSONObject("body").getJSONObject("properties").getString("mode"));
        assertEquals("10001", sdkEvent("login_fail", 0).getJSONObject("body").getJSONObject("properties").getString("error_code"));

        // Type 1 logs in as a guest; the fpid Unity gets must be the login_success user_id.
        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        String fpid = new JSONObject(message("onDDSdkLoginSuccess")).getString("fpid");
        assertEquals(fpid, sdkEvent("login_success", 0).getJSONObject("body").getString("user_id"));

        // Opens the real-name window through a supported method, passing "1" as its string.
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("showBindIdCardWindowByString", ACCOUNT, "1");
        settle();
        sdkEvent("authentication_page_show", 0);
        // Submitting empty fields fails with error_code 10008; the name and ID number set next let
        // the second submit succeed.
        tap("fp__account_sms_large_login_button");
        assertEquals("10008", sdkEvent("authentication_fail", 0).getJSONObject("body").getJSONObject("properties").getString("error_code"));
        ((TextView) view("dd_name_et")).setText("张三");
        ((TextView) view("dd_id_et")).setText("11010519491231002X");
        tap("fp__account_sms_large_login_button");
        // Index 1, because the failed submit above already produced the first authentication_try.
        sdkEvent("authentication_try", 1);
        assertEquals(fpid, sdkEvent("authentication_success", 0).getJSONObject("body").getString("user_id"));
    }

    /** The index-th record of that SDK event, checked to be on the SDK stream and signed with its key. */
    private static JSONObject sdkEvent(String event, int index) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject record : received("bi")) {
            if (event.equals(record.getJSONObject("body").optString("event"))) {
                found.add(record);
            }
        }
        // Fails, listing every bi record, when fewer than index + 1 matches exist.
        if (found.size() <= index) {
            throw new AssertionError("no " + event + " #" + index + " in " + received("bi"));
        }
        JSONObject record = found.get(index);
        assertEquals(SDK_TAG, record.getJSONObject("params").getString("tag"));
        // SDK records are checked against "YOUR_BI_KEY", not against BI_APP as the game's records
        // are.
        assertSigned(record, "YOUR_BI_KEY");
        return record;
    }
}
