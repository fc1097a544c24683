/*
 * Stand-in for the Unity engine's UnityPlayer (the engine host is not rebuilt):
 * UnitySendMessage prints each message on one line and keeps it, so the start and the tests can read it.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String target, String method, String payload) {
        synchronized (MESSAGES) {
            MESSAGES.add(new String[]{target, method, payload});
        }
        System.out.println("UnitySendMessage " + target + " " + method + " " + payload);
    }
}
