package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

public class InitFailTest extends AppHarness {

    @Test
    public void aConfigWithoutModulesFailsInit() {
        StandInServer.putConfig("3001", "{\"note\":\"no config, no modules\"}");
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        message("onDDSdkInitFail");
        assertTrue(messages("onDDSdkInitSuccess").isEmpty());
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckInit());
    }
}
