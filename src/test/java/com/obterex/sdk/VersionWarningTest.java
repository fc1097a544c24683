/*
 * Checks that a non-debug install shows a dialog warning when the served verified_version list
 * does not include the game's version. Init is driven by hand through the Unity wrapper after the
 * app info is saved again.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class VersionWarningTest extends AppHarness {

    @Test
    public void productionWarnsWhenTheConfigDoesNotVerifyTheGameVersion() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        // The list holds only 57.0.0, which the assertion below takes to differ from the game's
        // version.
        config.getJSONObject("config").put("verified_version", new JSONArray().put("57.0.0"));
        StandInServer.putConfig("3001", config.toString());
        // A release build (not debug) installs in production.
        AppInfo app = DDSDKCore.getInstance().getAppInfo();
        // Same id and key, saved with false for the last flag before init reads them.
        AppInfo.save(app.getAppId(), app.getAppKey(), false);

        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        // The dialog is read only after onDDSdkInitSuccess has been delivered.
        message("onDDSdkInitSuccess");
        String shown = ((TextView) view("fp__core_dialog_content")).getText().toString();
        assertTrue(shown, shown.contains("[caltanix] Game current version is under development"));
    }
}
