/*
 * With the network off, caches a new_user event and renames its file to look 36 hours old. It then
 * caches a session_start, while the custom event is dropped. Turning wifi back on must post only
 * the session_start, signed on the core stream with its cached body, and delete both files.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline, KPI events are kept one per file ("bi---<save millis>.txt" in the app's files) and custom events
 * dropped; when the network comes back (the connectivity broadcast reaches NetworkChangeReceiver, DDRumManager
 * hands BiTraceManager its config again) each file younger than 36 hours is posted and deleted on "OK", older
 * ones are deleted unsent.
 */
public class BiOfflineCacheTest extends CollectorHarness {

    @Test
    public void kpiEventsKeptOfflineAreSentWhenTheNetworkIsBack() throws Exception {
        init();
        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        // The network is off before any event, so each KPI event is cached instead of posted.
        network(null);
        DDSdkUnityWrapper.ddOpenSDKBiNewUser();
        // as if it had been kept since 36 hours ago
        File saved = cacheFiles().get(0);
        // Strips every non-digit from the name, leaving the save millis; for example,
        // bi---5000.txt gives 5000.
        long savedAt = Long.parseLong(saved.getName().replaceAll("\\D", ""));
        // Backdating by 36 hours means the file is not younger than the limit, so it must be
        // deleted unsent.
        File stale = new File(saved.getParentFile(), "bi---" + (savedAt - Duration.ofHours(36).toMillis()) + ".txt");
        assertTrue(saved.renameTo(stale));
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "{\"lv\":3}");
        settle();
        List<File> files = cacheFiles();
        assertEquals(2, files.size());
        // Names are sorted as text, so the backdated file comes first and the session_start file
        // second.
        File kept = files.get(1);
        assertTrue(kept.getName().matches("bi---\\d+\\.txt"));
        String cached = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
        assertEquals("session_start", new JSONObject(cached).getString("event"));
        // None of the three events was posted while offline.
        assertEquals(0, sent());

        network(wifi());
        settle();
        assertEquals(1, sent());
        JSONObject replayed = biRecord("session_start");
        assertEquals(BI_APP + ".core", replayed.getJSONObject("params").getString("tag"));
        assertSigned(replayed, BI_APP);
        // Both sides are serialised the same way, so equal strings mean the replay posted the
        // cached JSON as its body.
        assertEquals(new JSONObject(cached).toString(), replayed.getJSONObject("body").toString());
        assertEquals(0, cacheFiles().size());
        assertFalse(stale.exists());
    }

    /** The game's events the collector got (the SDK's game_start aside). */
    private static int sent() {
        // Counts only the game's three event kinds, so the game_start sent at install stays out.
        return bodies("bi", "new_user").size() + bodies("bi", "session_start").size() + bodies("bi", "level_up").size();
    }


    /**
     * Lists the files in the app's files directory whose names begin with bi---, sorted by name; a
     * null listing gives an empty list.
     */
    private static List<File> cacheFiles() {
        List<File> out = new ArrayList<>();
        File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("bi---")) {
                    out.add(f);
                }
            }
        }
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out;
    }
}
