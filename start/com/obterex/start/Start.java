/*
 * The start: runs the app under Robolectric (the Android host) with the stand-in servers on 127.0.0.1,
 * and plays the Unity scripts' part from standard input (see Console). Its one argument, if given, is the
 * launch activity to start instead of the manifest's launcher.
 */
package com.obterex.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

    /** The stand-in servers (stubs/), started by name so that the start runs before they exist. */
    static final String[] SERVERS = {"com.obterex.stubs.server.StandInServer", "com.obterex.stubs.server.VerificationTool"};

    public static void main(String[] args) throws Exception {
        for (String server : SERVERS) {
            try {
                // Each server's public static start() is called in the order listed. Only a
                // missing class is reported and skipped; a missing start method, or an exception
                // thrown inside start, propagates and ends main.
                Class.forName(server).getMethod("start").invoke(null);
            } catch (ClassNotFoundException e) {
                System.out.println("no " + server + " in this build");
            }
        }
        if (args.length > 0) {
            // The activity name reaches Console through the system property named by
            // Console.ACTIVITY, so it must be set before JUnit runs Console.
            System.setProperty(Console.ACTIVITY, args[0]);
        }
        // Console runs as a JUnit test class, so anything that stops it comes back as a Failure,
        // whose trace is printed, rather than as an exception.
        Result result = new JUnitCore().run(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("console stopped: " + failure.getTrace());
        }
        // System.exit ends the JVM with 0 or 1 even while threads started by the servers are still
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
