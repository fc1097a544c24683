package com.obterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.obterex.dreamdetective.AppHarness;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class CallApiTest extends AppHarness {

    private final List<String> results = new ArrayList<>();

    private final ObterexCallback callback = new ObterexCallback() {
        @Override
        public void onSuccess(JSONObject data) {
            results.add("success " + data);
        }

        @Override
        public void onError(ObterexError error) {
            results.add("error " + error.getIntValue());
        }
    };

    @Test
    public void callApiReachesEnabledModulesOnly() {
        init();
        Bundle params = new Bundle();
        params.putString("social_type", "qq");
        ObterexSdk.callApi("Social.login", params, callback);
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("success {\"uid\":\"") && results.get(0).contains("access_token"));

        // Payment waits for a login, so it is not enabled yet.
        ObterexSdk.callApi("Payment.showBuy", params, callback);
        assertEquals("error 105", results.get(1));
    }
}
