/*
 * The start: runs the app under Robolectric (the Android host) with the stand-in servers on 127.0.0.1,
 * and plays the Unity scripts' part from standard input (see Console).
 */
package com.obterex.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    /** The stand-in servers (stubs/), started by name so that the start runs before they exist. */
    static final String SERVERS = "com.obterex.stubs.server.StandInServer";

    public static void main(String[] args) throws Exception {
        try {
            Class.forName(SERVERS).getMethod("start").invoke(null);
        } catch (ClassNotFoundException e) {
            System.out.println("no stand-in servers in this build");
        }
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("console stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
