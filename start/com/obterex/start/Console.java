/*
 * Plays Unity's part, no more: each line of standard input names a public method of DDSdkUnityWrapper
 * (or Class.method of YiDunBridge / ObterexAdvertisingWarrper) with its arguments; it is called as Unity's
 * CallStatic/Call does, the main looper runs, and every UnitySendMessage is printed (by the UnityPlayer stand-in).
 * The screen is the host's too: each window, dialog and toast that opens is printed with its texts, and
 * "tap <id>", "type <id> <text>", "back" and "wait <ms>" act on it.
 */
package com.obterex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Console {

    static final String LAUNCHER = "com.obterex.launchactivity.DDUnityLaunchActivity";
    static final String WRAPPER = "com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper";
    static final String[] CLASSES = {"com.gm7.yidun.YiDunBridge", "com.obterex.sdk.advertising.ObterexAdvertisingWarrper"};

    private Activity activity;
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private final List<View> shownRoots = new ArrayList<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Class.forName(LAUNCHER).asSubclass(Activity.class)).setup().get();
        System.out.println("started " + activity.getClass().getName());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                handle(Tokens.split(line));
            } catch (Throwable t) {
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
                find(args.get(0)).performClick();
                return;
            case "type":
                ((TextView) find(args.get(0))).setText(args.size() > 1 ? args.get(1) : "");
                return;
            case "back":
                back();
                return;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(args.get(0))));
                return;
            default:
                call(cmd, args);
        }
    }

    private void call(String name, List<String> args) throws Exception {
        Class<?> cls = Class.forName(WRAPPER);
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
            Object result = m.invoke(target, Convert.arguments(m, args, activity));
            if (m.getReturnType() != void.class) {
                System.out.println("return " + result);
            }
            return;
        }
        System.out.println("no method " + name + " with " + args.size() + " argument(s)");
    }

    /** Runs the main looper until the app and its network calls are quiet, then prints what opened. */
    private void settle() throws InterruptedException {
        long quietUntil = System.currentTimeMillis() + 400;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietUntil = System.currentTimeMillis() + 400;
            }
            Thread.sleep(20);
        }
        report();
    }

    private void report() {
        List<View> roots = Screen.roots();
        for (View root : roots) {
            if (!shownRoots.contains(root) && root.getVisibility() == View.VISIBLE) {
                System.out.println("window " + Screen.describe(root));
            }
        }
        for (View root : shownRoots) {
            if (!roots.contains(root)) {
                System.out.println("closed " + Screen.name(root));
            }
        }
        shownRoots.clear();
        shownRoots.addAll(roots);
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            String text = ShadowToast.getTextOfLatestToast();
            View view = toast.getView();
            System.out.println("toast " + (text != null ? text : view != null ? Screen.texts(view) : ""));
        }
    }

    private View find(String idName) {
        List<View> roots = Screen.roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = Screen.findById(roots.get(i), idName);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    private void back() {
        List<View> roots = Screen.roots();
        View top = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (top == null || top == activity.getWindow().getDecorView()) {
            activity.onBackPressed();
            return;
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The attached windows, oldest first, and what they show. */
    static final class Screen {

        @SuppressWarnings("unchecked")
        static List<View> roots() {
            try {
                Class<?> global = Class.forName("android.view.WindowManagerGlobal");
                Object instance = global.getMethod("getInstance").invoke(null);
                java.lang.reflect.Field views = global.getDeclaredField("mViews");
                views.setAccessible(true);
                synchronized (instance) {
                    return new ArrayList<>((List<View>) views.get(instance));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        static String name(View root) {
            View content = root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0 ? root : null;
            String first = firstId(content != null ? content : root);
            return root.getClass().getSimpleName() + (first != null ? " " + first : "");
        }

        static String describe(View root) {
            return name(root) + " " + texts(root);
        }

        static String texts(View root) {
            StringBuilder sb = new StringBuilder();
            walk(root, sb);
            return sb.toString().trim();
        }

        private static String firstId(View v) {
            String id = idName(v);
            if (id != null) {
                return id;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    String child = firstId(g.getChildAt(i));
                    if (child != null) {
                        return child;
                    }
                }
            }
            return null;
        }

        private static void walk(View v, StringBuilder sb) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = idName(v);
            if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                CharSequence hint = ((TextView) v).getHint();
                String shown = text != null && text.length() > 0 ? text.toString()
                        : hint != null && hint.length() > 0 ? "(" + hint + ")" : "";
                if (id != null || !shown.isEmpty()) {
                    sb.append(" [").append(id != null ? id : "").append(id != null && !shown.isEmpty() ? ": " : "")
                            .append(shown.replace('\n', ' ')).append(']');
                }
            } else if (id != null && v.isClickable()) {
                sb.append(" [").append(id).append(']');
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    walk(g.getChildAt(i), sb);
                }
            }
        }

        static View findById(View v, String idName) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (idName.equals(idName(v))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {
                    View found = findById(g.getChildAt(i), idName);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        private static String idName(View v) {
            int id = v.getId();
            if (id == View.NO_ID || (id >>> 24) != 0x7f) {
                return null;
            }
            try {
                return v.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
