/*
 * One test reads the RUM collector after init. It first checks the server_log records from the ad
 * module's start, then the network_change record that follows going offline and back onto Wi-Fi.
 * Each body carries app_id and a properties object with the log's fields.
 */
package com.wellaza.sdk.core.collection.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.collection.CollectorHarness;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/**
 * RUM: the ad module's lifecycle logs (RumLogUtil, type "rum") and the network changes NetworkChangeReceiver hears
 * reach DDRumManager and the RUM collector; while offline nothing is posted.
 */
public class DDRumManagerTest extends CollectorHarness {

    @Test
    public void adLifecycleLogsAndNetworkChangesReachTheRumCollector() throws Exception {
        init();
        List<String> services = new ArrayList<>();
        // Each server_log is reduced to service_name/config_etag, so the two start-up steps are
        // found whatever their order and whatever other logs arrive.
        for (JSONObject body : bodies("rum", "server_log")) {
            assertEquals("3001", body.getString("app_id"));
            JSONObject log = body.getJSONObject("properties");
            assertEquals("advertising", log.getString("module"));
            services.add(log.getString("service_name") + "/" + log.getString("config_etag"));
        }
        assertTrue(services.toString(), services.contains("initialize/ad-initialize"));
        assertTrue(services.toString(), services.contains("onSdkInitialized/ad-initialize-success"));

        network(null);
        settle();
        // While offline nothing is posted, so there are still no network_change records after
        // settling.
        assertEquals(0, bodies("rum", "network_change").size());
        network(wifi());
        settle();
        List<JSONObject> changes = bodies("rum", "network_change");
        // Back on Wi-Fi exactly one change is posted. It names NONE as the previous network and
        // WIFI as the current one and as the body's network_type.
        assertEquals(1, changes.size());
        assertEquals("NONE", changes.get(0).getJSONObject("properties").getString("previous_network"));
        assertEquals("WIFI", changes.get(0).getJSONObject("properties").getString("current_network"));
        assertEquals("WIFI", changes.get(0).getString("network_type"));
    }

}
