/*
 * Calls showAd and loadAd in states the SDK refuses and reads the errorCode of each
 * onAdFailedToShow, in call order. The order is: 3371 before login, 3390 for an empty unit id,
 * 3392 for a unit never loaded, and 3390 again for loadAd with an empty id.
 */
package com.obterex.sdk.advertising;

import static org.junit.Assert.assertEquals;

import com.obterex.dreamdetective.AppHarness;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** Shows the SDK refuses, each answered as onAdFailedToShow with its code. */
public class AdRefusalTest extends AppHarness {

    @Test
    public void showIsRefusedBeforeLoginWithoutUnitIdAndBeforeLoad() throws Exception {
        init();
        ObterexAdvertisingWarrper ads = new ObterexAdvertisingWarrper();
        ads.showAd("unit_a");
        settle();

        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        message("onDDSdkLoginSuccess");
        ads.showAd("");
        settle();
        ads.showAd("unit_a");
        settle();
        // loadAd with an empty unit id is also answered as onAdFailedToShow, not as a load
        // failure.
        ads.loadAd("");
        settle();

        List<String> failed = events("onAdFailedToShow");
        assertEquals(4, failed.size());
        assertEquals(3371, code(failed.get(0)));
        assertEquals(3390, code(failed.get(1)));
        assertEquals(3392, code(failed.get(2)));
        assertEquals(3390, code(failed.get(3)));
        // None of the four calls opened or loaded an ad.
        assertEquals(0, events("onAdOpened").size() + events("onAdLoaded").size());
    }

    private static int code(String payload) throws Exception {
        // The payload is JSON whose msg is itself a JSON string, so it is parsed twice to reach
        // errorCode.
        return new JSONObject(new JSONObject(payload).getString("msg")).getInt("errorCode");
    }
}
