/*
 * Stand-in for the desktop verification tool (outside code, not to be had here): it listens on
 * 127.0.0.1:9999, where VerificationUtils sends the SDK's events, prints each message that arrives
 * ("verification received: module=… status=… action=… msg=…") and answers a line, "ok", as the app
 * reads it. The start runs it; the tests that need it listen there themselves.
 */
package com.obterex.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerificationTool {

    private static ServerSocket socket;

    private VerificationTool() {
    }

    /** Starts listening unless it does already. */
    public static synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new ServerSocket(9999, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("the verification tool can't listen on 127.0.0.1:9999: " + e.getMessage(), e);
        }
        Thread thread = new Thread(VerificationTool::serve, "verification tool");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve() {
        while (true) {
            try (Socket s = socket.accept()) {
                JSONObject message = read(s.getInputStream());
                System.out.println("verification received: module=" + message.optString("module")
                        + " status=" + message.optInt("status") + " action=" + message.optString("action")
                        + " msg=" + message.optString("msg"));
                OutputStream out = s.getOutputStream();
                out.write("ok\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | JSONException e) {
                System.out.println("verification tool: " + e.getMessage());
            }
        }
    }

    /** The app writes its JSON with no line end and then waits for the answer: read until it parses. */
    private static JSONObject read(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            got.write(buf, 0, n);
            try {
                return new JSONObject(got.toString("UTF-8"));
            } catch (JSONException incomplete) {
                // more to come
            }
        }
        return new JSONObject(got.toString("UTF-8"));
    }
}
