/*
 * Reads back, for the BI, TGA and RUM tests, what the collectors received. received() turns each
 * stored request text into a JSON record with its body parsed in place. bodies() and biRecord()
 * filter those records by event or tag, and assertSigned recomputes a request's signature.
 * network() and wifi() change the device's connectivity under Robolectric and broadcast it, so the
 * collectors see a network change.
 */
package com.wellaza.sdk.core.collection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app with the BI, TGA and RUM collectors read back: each request the stand-in collector kept, its body
 * parsed. The init config (assets/ddInit.config) names the collectors and the BI app tag / signing key "3001".
 */
public abstract class CollectorHarness extends AppHarness {

    /** The BI app tag and signing key of the game's init config. */
    protected static final String BI_APP = "3001";

    /** Records the collector received, oldest first: {"params": query, "body": parsed body}. */
    protected static List<JSONObject> received(String collector) {
        // Every call reads the whole stored list again, so the result reflects all requests
        // received so far.
        List<JSONObject> out = new ArrayList<>();
        try {
            for (String text : StandInServer.received(collector)) {
                JSONObject record = new JSONObject(text);
                // The body arrives as a JSON string inside the record and is replaced by its
                // parsed object, so callers can use getJSONObject("body").
                record.put("body", new JSONObject(record.getString("body")));
                out.add(record);
            }
        } catch (JSONException e) {
            // Malformed JSON fails the test as an AssertionError rather than a checked exception,
            // so callers need no throws clause.
            throw new AssertionError(e);
        }
        return out;
    }

    /** The bodies of the records of that event, oldest first. */
    protected static List<JSONObject> bodies(String collector, String event) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject record : received(collector)) {
            JSONObject body = record.optJSONObject("body");
            // A body with no event gives "" from optString, so it matches only an empty event
            // name; the bizlog, which has no event, is reached through biRecord by its tag
            // instead.
            if (event.equals(body.optString("event"))) {
                out.add(body);
            }
        }
        return out;
    }

    /** The one BI record of that event (the bizlog has no event: pass its tag). */
    protected static JSONObject biRecord(String eventOrTag) throws JSONException {
        JSONObject found = null;
        int count = 0;
        for (JSONObject record : received("bi")) {
            // A record counts when either its body event or its params tag equals the argument, so
            // one string serves both kinds of lookup.
            if (eventOrTag.equals(record.getJSONObject("body").optString("event"))
                    || eventOrTag.equals(record.getJSONObject("params").optString("tag"))) {
                found = record;
                count++;
            }
        }
        // Exactly one match is required: none or several fail, with every BI record in the
        // message. After this check, found is that one match.
        assertEquals("BI records of " + eventOrTag + " in " + received("bi"), 1, count);
        return found;
    }

    /** The request is signed over the tag and timestamp it carries, with that key (HMAC-SHA256, hex). */
    protected static void assertSigned(JSONObject record, String key) throws Exception {
        JSONObject params = record.getJSONObject("params");
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key's UTF-8 bytes are the HMAC key.
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // The MAC covers the tag directly followed by the timestamp, with no separator. Masking
        // with 0xff keeps each byte as two lowercase hex digits.
        for (byte b : mac.doFinal((params.getString("tag") + params.getString("timestamp")).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals("1", params.getString("num"));
        assertEquals(hex.toString(), params.getString("signature"));
    }

    /** The device's active network becomes `info` (null: none) and the system broadcasts the change. */
    protected static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow sets what getActiveNetworkInfo returns, and null means no active
        // network. The broadcast is sent only after that, so receivers read the new state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A connected, available Wi-Fi network info (type TYPE_WIFI, subtype 0) to pass to network().
     */
    protected static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
