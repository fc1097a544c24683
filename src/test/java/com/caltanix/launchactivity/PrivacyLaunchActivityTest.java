/*
 * Checks the launch activity's own privacy dialog, which shows before the SDK starts. Agreeing
 * stores 1 under "__Privacy" in the activity's preferences and lets a later SDK init succeed
 * without the SDK's consent dialog. Refusing stores -1, leaves the protocol stored as not agreed,
 * and finishes the activity.
 */
package com.caltanix.launchactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The caltanix launch activity: its own privacy dialog before the SDK. */
public class PrivacyLaunchActivityTest extends AppHarness {

    @Test
    public void agreeingIsTheConsentObterexReads() {
        DDUnityLaunchActivity launched = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        // The launch activity is already the core's current activity before the dialog is
        // answered.
        assertSame(launched, DDSDKCore.getInstance().getActivity());
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // getInt defaults to 0 here, so reading 1 proves the agree path wrote the flag.
        assertEquals(1, launched.getPreferences(Context.MODE_PRIVATE).getInt("__Privacy", 0));

        // obterex asks no more: init succeeds without its consent dialog
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        assertEquals("success", message("onDDSdkInitSuccess"));
        // Exactly one onProtocolAgree event shows that the agreement reached the SDK without a
        // second dialog.
        assertEquals(1, events("onProtocolAgree").size());

        // and the next launch does not ask again
        Dialog last = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        // The latest dialog is still the same one, so the relaunch showed none.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingFinishesTheTask() {
        DDUnityLaunchActivity launched = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(-1, launched.getPreferences(Context.MODE_PRIVATE).getInt("__Privacy", 0));
        // The default is true, so only a stored false can pass this check.
        assertFalse(LocalStorageUtils.retrieveBoolean("user_protocol_agree", true));
        assertTrue(launched.isFinishing());
    }
}
