/*
 * After a guest login, asks the wrapper which methods are supported for a class name and runs them
 * by reflection. On ACCOUNT, from the harness, getSessionJson is supported; on the SDK class it is
 * not, and logout is supported on neither. Results come back as strings, and as null when nothing
 * ran.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.json.JSONObject;
import org.junit.Test;

/** The channel's supported methods, found and run by reflection. */
public class SupportedMethodsTest extends AppHarness {

    private static final String SDK = "com.obterex.sdk.ObterexSdk";

    @Test
    public void supportedMethodsRunOnTheirClass() throws Exception {
        // The login comes first so that getSessionJson has a session whose fpid can be compared.
        String fpid = new JSONObject(loginAsGuest()).getString("fpid");
        assertTrue(DDSdkUnityWrapper.ddOpenIsMethodSupported("getSessionJson", ACCOUNT));
        assertFalse(DDSdkUnityWrapper.ddOpenIsMethodSupported("getSessionJson", SDK));
        assertFalse(DDSdkUnityWrapper.ddOpenIsMethodSupported("logout", ACCOUNT));

        // an instance method of getInstance(), with its result; a primitive result as text
        assertEquals(fpid, new JSONObject(DDSdkUnityWrapper.ddOpenMethodReturnStr("getSessionJson", ACCOUNT)).getString("fpid"));
        assertTrue(DDSdkUnityWrapper.ddOpenMethodReturnStr("getUserCreateTimeStamp", ACCOUNT).matches("\\d+"));
        // not supported, or no method for these arguments: nothing runs
        assertNull(DDSdkUnityWrapper.ddOpenMethodReturnStr("logout", ACCOUNT));
        // An extra argument leaves no method with that many parameters, so this gives null, the
        // same as an unsupported name.
        assertNull(DDSdkUnityWrapper.ddOpenMethodReturnStr("getSessionJson", ACCOUNT, "extra"));
    }
}
