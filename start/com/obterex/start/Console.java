/*
 * Plays Unity's part, no more: each line of standard input names a public method of DDSdkUnityWrapper
 * (or Class.method of YiDunBridge / ObterexAdvertisingWarrper / VerificationUtils) with its arguments;
 * it is called as Unity's CallStatic/Call does, the main looper runs, and every UnitySendMessage is printed (by the UnityPlayer stand-in).
 * The screen is the host's too: each window, dialog and toast that opens is printed with its texts, and
 * "tap <id>", "type <id> <text>", "back" and "wait <ms>" act on it.
 */
package com.obterex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs as a Robolectric test, so the app gets an emulated Android runtime, with LayoutNames
 * registered as a shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutNames.class)
public class Console {

    /**
     * The launch activity used unless the start.activity system property names another.
     */
    static final String LAUNCHER = "com.obterex.launchactivity.DDUnityLaunchActivity";
    /** The system property that names another launch activity to start (Start's argument). */
    static final String ACTIVITY = "start.activity";
    static final String WRAPPER = "com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper";
    /**
     * Classes reachable by Simple.method commands. They are matched on the end of their full name,
     * so the last entry ending in .Simple wins.
     */
    static final String[] CLASSES = {"com.gm7.yidun.YiDunBridge", "com.obterex.sdk.advertising.ObterexAdvertisingWarrper",
            "com.wellaza.sdk.core.util.VerificationTool.VerificationUtils"};

    private Activity activity;
    /**
     * One instance per class, made with its public no-argument constructor on the first
     * instance-method call and reused for every later one, so its state carries from line to line.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * The window roots seen at the last report; comparing the next roots with these gives the
     * window and closed lines.
     */
    private final List<View> shownRoots = new ArrayList<>();
    /**
     * The toast already printed, so the same latest toast is not printed twice.
     */
    private Toast lastToast;
    /**
     * Set once, so the finished line prints only the first time.
     */
    private boolean finished;

    /** The WeChat-app stand-in: installed on this phone, as WeChat would be. */
    static final String WECHAT_APP = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    @Test
    public void run() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The package info comes from a static, no-argument packageInfo() on that class, invoked
        // reflectively with a null target.
        packages.installPackage((PackageInfo) Class.forName(WECHAT_APP).getMethod("packageInfo").invoke(null));
        // installed as on a phone, the app is signed: with the start's own stand-in certificate
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[]{new Signature("the start's stand-in signing certificate".getBytes(StandardCharsets.UTF_8))};
        // setup() takes the activity through create, start and resume before any input is read.
        // The class named must be an Activity, or asSubclass throws.
        activity = Robolectric.buildActivity(Class.forName(System.getProperty(ACTIVITY, LAUNCHER)).asSubclass(Activity.class)).setup().get();
        System.out.println("started " + activity.getClass().getName());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Reads until the input ends. Blank lines and lines starting with # are skipped, and every
        // other line is settled afterwards even when it fails.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                handle(Tokens.split(line));
            } catch (Throwable t) {
                // A reflective call wraps the callee's exception in InvocationTargetException, so
                // its cause is printed to show the app's own error. Any Throwable, errors
                // included, is caught, so one bad line does not end the run.
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("error " + cause);
            }
            settle();
        }
    }

    private void handle(List<String> words) throws Exception {
        String cmd = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (cmd) {
            case "tap":
                Screen.find(args.get(0)).performClick();
                return;
            case "type":
                ((TextView) Screen.find(args.get(0))).setText(args.size() > 1 ? Convert.unquoted(args.get(1)) : "");
                return;
            case "back":
                back();
                return;
            case "wait":
                // wait advances the main looper's clock by that many milliseconds and runs what
                // falls due in that time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args.get(0))));
                return;
            default:
                // Any other first word is taken as a method name.
                call(cmd, args);
        }
    }

    private void call(String name, List<String> args) throws Exception {
        Class<?> cls = Class.forName(WRAPPER);
        // Only a dot after the first character splits off a class name. "Foo.bar" searches CLASSES
        // for a name ending in ".Foo"; with no match, the call stays on the wrapper class with the
        // bare method name.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String simple = name.substring(0, dot);
            name = name.substring(dot + 1);
            for (String c : CLASSES) {
                if (c.endsWith("." + simple)) {
                    cls = Class.forName(c);
                }
            }
        }
        // getMethods returns only public methods, inherited ones included. The first one with this
        // name whose parameters fit the argument count is called, so between overloads of the same
        // arity the choice follows getMethods order.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || !Convert.fits(m, args.size())) {
                continue;
            }
            Object target = null;
            if (!Modifier.isStatic(m.getModifiers())) {
                if (!instances.containsKey(cls)) {
                    instances.put(cls, cls.getConstructor().newInstance());
                }
                target = instances.get(cls);
            }
            // The text arguments are converted to the method's parameter types, and the activity
            // is passed along for the conversion.
            Object result = m.invoke(target, Convert.arguments(m, args, activity));
            // Void methods print nothing; any other method prints return and its value, null
            // included.
            if (m.getReturnType() != void.class) {
                System.out.println("return " + result);
            }
            return;
        }
        // Reached only when no public method has this name and a fitting number of arguments.
        System.out.println("no method " + name + " with " + args.size() + " argument(s)");
    }

    /** Runs the main looper until the app and its network calls are quiet, then prints what opened. */
    private void settle() throws InterruptedException {
        // Screen.settle runs first so that report sees the windows the call opened.
        Screen.settle();
        report();
        // isFinishing turns true once finish() has been called, and the flag keeps the line to a
        // single print.
        if (activity.isFinishing() && !finished) {
            finished = true;
            System.out.println("finished " + activity.getClass().getName());
        }
    }

    private void report() {
        List<View> roots = Screen.roots();
        for (View root : roots) {
            // A root is reported as opened only when it is new since the last report and visible.
            if (!shownRoots.contains(root) && root.getVisibility() == View.VISIBLE) {
                System.out.println("window " + Screen.describe(root));
            }
        }
        for (View root : shownRoots) {
            if (!roots.contains(root)) {
                System.out.println("closed " + Screen.name(root));
            }
        }
        // The remembered list is replaced by the current roots, so each open and each close prints
        // once.
        shownRoots.clear();
        shownRoots.addAll(roots);
        Toast toast = ShadowToast.getLatestToast();
        // The toast is compared by identity with the last one printed. Its text is used if it has
        // one, otherwise the texts in its custom view, otherwise nothing.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            String text = ShadowToast.getTextOfLatestToast();
            View view = toast.getView();
            System.out.println("toast " + (text != null ? text : view != null ? Screen.texts(view) : ""));
        }
    }

    private void back() {
        List<View> roots = Screen.roots();
        // The last root in the list is taken as the top window.
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        // With no window, or with the activity's own decor view on top, back goes to the activity.
        // Otherwise a key-down and key-up pair is dispatched to the top window, as a real back
        // press would be.
        if (top == null || top == activity.getWindow().getDecorView()) {
            activity.onBackPressed();
            return;
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
