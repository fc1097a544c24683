/*
 * Checks which modules start from a served config. An extra push entry is put first in the module
 * list and given an empty config block. After init(), push stays off while account and marketing
 * are on. Payment and its ObterexPayment instance only turn on once a login success has been
 * delivered.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.sdk.payment.ObterexPayment;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ModulesTest extends AppHarness {

    @Test
    public void unknownModuleIsSkippedAndPaymentWaitsForLogin() throws Exception {
        JSONObject config = new JSONObject(StandInServer.config("3001"));
        // push goes first and the served names are copied in behind it in their order, since
        // JSONArray has no insert-at-front.
        JSONArray modules = new JSONArray().put("push");
        for (int i = 0; i < config.getJSONArray("modules").length(); i++) {
            modules.put(config.getJSONArray("modules").get(i));
        }
        // Besides its place in the list, push also gets an empty config block of its own.
        config.put("modules", modules).put("push", new JSONObject());
        // Stored before init() so that start-up reads the edited config for app 3001.
        StandInServer.putConfig("3001", config.toString());

        init();
        assertFalse(ObterexSdk.isModuleEnabled("push"));
        assertTrue(ObterexSdk.isModuleEnabled("account"));
        assertTrue(ObterexSdk.isModuleEnabled("marketing"));
        assertFalse(ObterexSdk.isModuleEnabled("payment"));
        assertFalse(ObterexPayment.getInstance().isModuleInitialized());

        // Login type 1. Payment is checked again only after onDDSdkLoginSuccess has been awaited
        // below.
        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        message("onDDSdkLoginSuccess");
        assertTrue(ObterexSdk.isModuleEnabled("payment"));
        assertTrue(ObterexPayment.getInstance().isModuleInitialized());
    }
}
