/*
 * Each test breaks one thing before init. Init must then answer onDDSdkInitFail with the expected
 * payload, send no success or agree event, and leave the SDK reporting not installed. The broken
 * things are an unreachable config server, a served config with no modules, and no current
 * activity.
 */
package com.obterex.sdk;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

/** A failed install leaves the SDK uninstalled, so each test here installs afresh. */
public class InitFailTest extends AppHarness {

    private static String initFails() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        // message waits for the fail reply, so no settle is needed before it.
        String answer = message("onDDSdkInitFail");
        assertTrue(messages("onDDSdkInitSuccess").isEmpty());
        assertTrue(events("onProtocolAgree").isEmpty());
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        return answer;
    }

    @Test
    public void configServerUnreachable() {
        StandInServer.stop();
        assertEquals(ObterexError.FailedToConnectToConfigServer, initFails());
    }

    @Test
    public void configWithoutModules() {
        // Serves app 3001 a config that holds only the privacy flag and no module list.
        StandInServer.putConfig("3001", "{\"config\": {\"show_privacypolicy\": true}}");
        assertEquals(ObterexError.SdkNotInstall, initFails());
    }

    @Test
    public void noActivity() {
        // The launcher is gone (paused, stopped, destroyed): the core holds no activity.
        getInstrumentation().callActivityOnPause(activity);
        getInstrumentation().callActivityOnStop(activity);
        getInstrumentation().callActivityOnDestroy(activity);
        // With no activity, the failure payload is an empty string rather than an ObterexError
        // value.
        assertEquals("", initFails());
    }
}
