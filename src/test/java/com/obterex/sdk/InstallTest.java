/*
 * Checks that init installs the SDK from the served config and asks for consent once. After the
 * user agrees, a second init and a showPrivacyPolicyWithAccept call each report agreement again,
 * with no dialog and no second success message.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

public class InstallTest extends AppHarness {

    @Test
    public void initLoadsTheServedConfigAndAsksForConsent() {
        init();
        assertEquals("success", message("onDDSdkInitSuccess"));
        assertEquals(1, events("onProtocolAgree").size());

        // Agreed once: a second init and the game's own request report agreement without a dialog.
        DDSdkUnityWrapper.ddOpenSDKInit();
        DDSdkUnityWrapper.ddOpenRunSupportedMethod("showPrivacyPolicyWithAccept", "com.obterex.sdk.ObterexSdk");
        settle();
        assertEquals(2, events("onProtocolAgree").size());
        // The second init sends no new onDDSdkInitSuccess.
        assertEquals(1, messages("onDDSdkInitSuccess").size());
        assertTrue(Screen.roots().stream().allMatch(root -> Screen.findById(root, "fp__core_dialog_positive") == null));
    }
}
