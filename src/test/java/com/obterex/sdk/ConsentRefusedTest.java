/*
 * Walks the refusal path of the SDK consent dialog. Each tap on the negative button changes its
 * label, and after the last step the positive tap ends in one onProtocolDisAgree, no
 * onProtocolAgree, and the dialog closed. A later showPrivacyPolicyWithAccept opens the dialog
 * again, so a refusal is not remembered.
 */
package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

public class ConsentRefusedTest extends AppHarness {

    @Test
    public void refusingAsksToConfirmStoresNothingAndTheNextRequestAsksAgain() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        message("onDDSdkInitSuccess");

        // The label read after each tap shows which step the dialog has reached; three negative
        // taps, then one positive, finish the refusal.
        tap("fp__core_dialog_negative");
        assertEquals("取消", ((TextView) view("fp__core_dialog_negative")).getText().toString());
        tap("fp__core_dialog_negative");
        assertEquals("拒绝", ((TextView) view("fp__core_dialog_negative")).getText().toString());
        tap("fp__core_dialog_negative");
        tap("fp__core_dialog_positive");
        assertEquals(1, events("onProtocolDisAgree").size());
        assertTrue(events("onProtocolAgree").isEmpty());
        // No root view still holds the dialog's positive button, so the dialog is gone.
        assertTrue(Screen.roots().stream().allMatch(root -> Screen.findById(root, "fp__core_dialog_positive") == null));

        DDSdkUnityWrapper.ddOpenRunSupportedMethod("showPrivacyPolicyWithAccept", "com.obterex.sdk.ObterexSdk");
        settle();
        tap("fp__core_dialog_positive");
        assertEquals(1, events("onProtocolAgree").size());
    }
}
