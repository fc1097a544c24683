package com.wellaza.sdk.core.util.VerificationTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import com.obterex.dreamdetective.AppHarness;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The static check: the app's facts go to the desktop tool listening on the named host's port 9999. */
public class VerificationUtilsTest extends AppHarness {

    @Test
    public void staticCheckSendsTheAppsFactsToThePcAndReadsItsAnswer() throws Exception {
        byte[] cert = "stand-in signing certificate".getBytes(StandardCharsets.UTF_8);
        // Robolectric's mutable package info gives the package one signature with known bytes, so
        // the MD5 and SHA-1 expected below can be computed here.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
        // The socket listens on loopback with a backlog of 1, and it must be listening before
        // staticCheckStart connects to it.
        try (ServerSocket pc = new ServerSocket(9999, 1, InetAddress.getByName("127.0.0.1"))) {
            // Ten-second timeouts make a missing connection or answer fail the test instead of
            // hanging it.
            pc.setSoTimeout(10000);
            // The host is the second colon-separated field of the argument, here 127.0.0.1.
            VerificationUtils.staticCheckStart("x:127.0.0.1:check", activity);
            assertTrue(VerificationUtils.isSdkVerifyCheckStart());
            try (Socket s = pc.accept()) {
                s.setSoTimeout(10000);
                JSONObject sent = readJson(s.getInputStream());
                assertEquals("static_test_begin", sent.getString("module"));
                assertEquals(1, sent.getInt("status"));
                assertEquals(activity.getPackageResourcePath(), sent.getString("msg"));
                // action holds JSON as a string, so it is parsed a second time.
                JSONObject app = new JSONObject(sent.getString("action"));
                assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                        app.getString("versionName"));
                assertEquals(String.valueOf(activity.getApplicationInfo().targetSdkVersion), app.getString("targetSdkVersion"));
                assertEquals("sandbox", app.getString("environment"));
                assertEquals(hex(MessageDigest.getInstance("MD5").digest(cert)), app.getString("md5"));
                // SHA-1 is expected as uppercase hex pairs joined by colons, so bytes 0a 1b 2c
                // give 0A:1B:2C. The lookahead (?!$) leaves out the colon after the last pair.
                assertEquals(hex(MessageDigest.getInstance("SHA1").digest(cert)).replaceAll("(..)(?!$)", "$1:").toUpperCase(),
                        app.getString("sha1"));

                OutputStream out = s.getOutputStream();
                out.write("ok\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the app has read the answer and closed its end
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }

    /** The app writes its JSON with no line end and then waits for the answer: read until it parses. */
    private static JSONObject readJson(InputStream in) throws Exception {
        // Each chunk is appended and the whole buffer is parsed again; a JSONException means the
        // object is not complete yet. If the stream ends before a full object arrives, the test
        // fails with whatever came.
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (true) {
            int n = in.read(buf);
            if (n < 0) {
                throw new AssertionError("connection closed after " + got);
            }
            got.write(buf, 0, n);
            try {
                return new JSONObject(got.toString("UTF-8"));
            } catch (JSONException incomplete) {
                // more to come
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte; Formatter renders a negative Byte as unsigned, so
            // -1 gives ff.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
