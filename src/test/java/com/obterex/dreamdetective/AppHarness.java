/*
 * Base class for the app tests. Before each test it starts StandInServer, empties the shared Unity
 * message list and launches the launcher activity through Robolectric. The helpers then play
 * Unity's side: they call DDSdkUnityWrapper, use settle to run the app and its network until
 * quiet, and read back what the SDK put in UnityPlayer.MESSAGES. Each entry there holds a
 * receiver, a method name and a payload. Waiting helpers such as message and view poll through
 * until, so a late reply still counts, and init and loginAsGuest build on them to reach an
 * installed or logged-in state.
 */
package com.obterex.dreamdetective;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.obterex.launchactivity.DDUnityLaunchActivity;
import com.obterex.start.Screen;
import com.obterex.stubs.server.StandInServer;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as the program joins it: the stand-in servers, DDApplication, the launcher activity, and Unity's part
 * (calls to DDSdkUnityWrapper, messages back through UnityPlayer). Each test class runs in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * The Unity receiver name the tests register with setGameObject.
     */
    protected static final String GAME_OBJECT = "GameRoot";
    /**
     * The class name account() passes to ddOpenRunSupportedMethod.
     */
    protected static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount";

    /** The launcher's controller, to pause and resume it as the system does. */
    protected ActivityController<DDUnityLaunchActivity> controller;
    protected DDUnityLaunchActivity activity;

    @Before
    public void launch() {
        StandInServer.start();
        // Cleared before the launch so each test sees only the messages from its own run.
        synchronized (UnityPlayer.MESSAGES) {
            UnityPlayer.MESSAGES.clear();
        }
        // setup() creates, starts and resumes the activity, so the launcher is in place before any
        // test body runs.
        controller = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        activity = controller.get();
    }

    /** WeChat on the phone, as the start has it. */
    protected static void installWeChat() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(WXEntryActivity.packageInfo());
    }

    /** A supported method of ObterexAccount, as Unity runs it. */
    protected static void account(String method, Object... args) {
        // args pass through unchanged; settle lets the method's callbacks reach Unity before the
        // caller checks them.
        DDSdkUnityWrapper.ddOpenRunSupportedMethod(method, ACCOUNT, args);
        settle();
    }

    /** Runs the app until it and its network calls are quiet. */
    protected static void settle() {
        try {
            Screen.settle();
        } catch (InterruptedException e) {
            // Rethrown unchecked so tests need not declare InterruptedException.
            throw new IllegalStateException(e);
        }
    }

    /** setGameObject + ddOpenSDKInit, the privacy consent accepted: the SDK is installed. */
    protected static void init() {
        DDSdkUnityWrapper.setGameObject(GAME_OBJECT);
        DDSdkUnityWrapper.ddOpenSDKInit();
        settle();
        // Accepts the consent dialog. Waiting for the success message then makes the test fail if
        // init never succeeds.
        tap("fp__core_dialog_positive");
        message("onDDSdkInitSuccess");
    }

    /** init, then a guest login: returns the onDDSdkLoginSuccess payload. */
    protected static String loginAsGuest() {
        init();
        DDSdkUnityWrapper.ddOpenSDKSetLginType(1);
        DDSdkUnityWrapper.ddOpenSDKLogin();
        settle();
        return message("onDDSdkLoginSuccess");
    }

    /** Settles until the condition holds, 20 s at most: on a busy machine a network answer may come late. */
    protected static boolean until(BooleanSupplier done) {
        // The deadline is checked only between settles, so one slow settle can run past 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        // Checked once more after the loop, so a condition first met on the final settle still
        // returns true.
        return done.getAsBoolean();
    }

    protected static void tap(String idName) {
        view(idName).performClick();
        settle();
    }

    /** The view with that id name once it is on the screen. */
    protected static View view(String idName) {
        // A find that throws IllegalArgumentException counts as not yet shown. The wait's own
        // result is ignored, and the find below decides what the caller gets.
        until(() -> {
            try {
                return Screen.find(idName) != null;
            } catch (IllegalArgumentException e) {
                return false;
            }
        });
        return Screen.find(idName);
    }

    /** Payloads Unity received for that method, oldest first. */
    protected static List<String> messages(String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                // In every entry, m[1] is the method name and m[2] the payload.
                if (m[1].equals(method)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    /** The last payload Unity received for that method (waiting for one); fails when none comes. */
    protected static String message(String method) {
        // Waits up to 20 s for a first payload; if one is already there it returns at once with
        // the newest.
        until(() -> !messages(method).isEmpty());
        List<String> all = messages(method);
        if (all.isEmpty()) {
            // The failure message lists every method and payload Unity did receive, oldest first,
            // so the test log shows what arrived instead.
            fail("Unity got no " + method + "; it got " + describe());
        }
        return all.get(all.size() - 1);
    }

    /** The onDDSdkCommonCallBack payloads of that type. */
    protected static List<String> events(String type) {
        List<String> out = new ArrayList<>();
        for (String payload : messages("onDDSdkCommonCallBack")) {
            // A plain text match on the JSON, so it finds a type only when the payload is written
            // as "type":"x" with no spaces.
            if (payload.contains("\"type\":\"" + type + "\"")) {
                out.add(payload);
            }
        }
        return out;
    }

    private static String describe() {
        StringBuilder sb = new StringBuilder();
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) {
                sb.append('\n').append(m[1]).append(' ').append(m[2]);
            }
        }
        return sb.toString();
    }
}
