/*
 * Opens the real-name window with two close types and checks its close button. With CONFIGURABLE
 * the button shows, and its dialog either returns to the window or logs out with error 1215. After
 * a new login, the string form "2" opens the window without the button.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obterex.sdk.account.IdcardClosedType;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** The real-name window's close button as the game asks for it, and its continue / switch-account dialog. */
public class IdCardCloseTest extends RealNameHarness {

    private static final String CLOSE = "com_obterex_sdk_account_close_button";

    @Test
    public void closeButtonFollowsTheTypeAndItsDialogContinuesOrLogsOut() throws Exception {
        loginAsGuest();
        account("showBindIdCardWindow", IdcardClosedType.CONFIGURABLE);
        assertTrue("the served config doesn't hide it", shown(CLOSE));

        // The first close is answered with continue, and the window stays open with its id field.
        tap(CLOSE);
        assertEquals("继续认证", text("continue_tv"));
        tap("continue_tv");
        assertFalse(shown("continue_tv"));
        assertTrue(shown("dd_id_et"));

        tap(CLOSE);
        tap("switch_tv");
        // The event's msg field holds the error as a JSON string, parsed a second time.
        JSONObject error = new JSONObject(new JSONObject(events("OnAccountRealNameAuthError").get(0)).getString("msg"));
        assertEquals(1215, error.getInt("errorCode"));
        assertFalse(shown("dd_id_et"));
        // The user is logged out now, so a new login must come before the window can open again.
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckLogin());

        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        account("showBindIdCardWindowByString", "2");
        assertTrue(shown("dd_id_et"));
        assertFalse("CLOSED: the user must verify", shown(CLOSE));
    }
}
