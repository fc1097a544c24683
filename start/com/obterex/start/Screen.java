/*
 * The host's screen as the start and the tests see it: the attached windows (activity, dialogs, popups), oldest
 * first, their view ids and texts, and the main looper run until the app and its network calls are quiet.
 */
package com.obterex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Screen {

    /**
     * Controllers of the activities that launchStarted built, oldest first. destroyFinished checks
     * only these; an activity built anywhere else is never destroyed here.
     */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /**
     * Runs the main looper until nothing is left to run and no Volley request is on the wire for 400 ms (15 s
     * at most). Activities the app starts are launched as the system would (those whose class is here: the
     * app's own and the stand-ins'), and finished ones are destroyed.
     */
    public static void settle() throws InterruptedException {
        // Each pass with work pushes quietUntil 400 ms ahead, so the loop ends only after 400 ms
        // with nothing to do, or at 15 s in any case. Example: a request that takes 1 s keeps it
        // going until about 1.4 s.
        long quietUntil = System.currentTimeMillis() + 400;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < quietUntil && System.currentTimeMillis() < end) {
            // The || short-circuits: a pass runs either one launch or one destroy, then idle()
            // runs what that posted. Two pending intents therefore take two passes.
            if (!shadowOf(Looper.getMainLooper()).isIdle() || launchStarted() || destroyFinished()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietUntil = System.currentTimeMillis() + 400;
            } else if (networkBusy()) {
                quietUntil = System.currentTimeMillis() + 400;
            }
            // The sleep gives background threads time between polls. Both limits go by wall-clock
            // time, not looper time.
            Thread.sleep(20);
        }
    }

    /** A Volley network dispatcher is running a request (an idle one waits on its queue). */
    private static boolean networkBusy() {
        // The 16 extra slots cover threads started between activeCount and enumerate; enumerate
        // silently drops any thread that does not fit. It sees only the current thread's group and
        // its subgroups.
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            // The class name must match exactly, so a subclass of the dispatcher is not seen. A
            // thread blocked in socket I/O is reported as RUNNABLE in Java, so a dispatcher
            // waiting for a response counts as busy.
            if (threads[i].getClass().getName().equals("com.android.volley.NetworkDispatcher")
                    && threads[i].getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private static boolean launchStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call takes one intent off Robolectric's queue of started activities, so each pass
        // handles at most one launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved through Robolectric's package manager; if nothing
            // resolves, component stays null and nothing is launched.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = component == null ? null
                    : Class.forName(component.getClassName()).asSubclass(Activity.class);
            if (cls != null) {
                // setup() runs create, start, postCreate, resume and visible, so the new
                // activity's window is attached before the next pass.
                STARTED.add(Robolectric.buildActivity(cls, intent).setup());
            }
        } catch (ClassNotFoundException e) {
            System.out.println("(no activity here for " + intent + ")");
        }
        // The intent was consumed even when no activity was built, and true still counts it as
        // work, which restarts the quiet window.
        return true;
    }

    private static boolean destroyFinished() {
        // The loop walks a copy, so removing from STARTED inside it cannot throw
        // ConcurrentModificationException. It returns after the first finished activity, so there
        // is one destroy per pass.
        for (ActivityController<? extends Activity> c : new ArrayList<>(STARTED)) {
            if (c.get().isFinishing()) {
                STARTED.remove(c);
                c.pause().stop().destroy();
                return true;
            }
        }
        return false;
    }

    /** The visible view with that id name in the topmost window that has one. */
    public static View find(String idName) {
        // An "id#n" name picks the n-th visible view with that id, in layout order. Windows are
        // searched newest first. Because the check is hash > 0, a name that starts with '#' is
        // looked up as a plain id. Example: "item#2" in a top window holding 3 matches gives the
        // second. If n is out of range in one window, older windows are tried next. A non-number
        // after '#' throws NumberFormatException.
        int hash = idName.indexOf('#');
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (hash > 0) {
                List<View> all = new ArrayList<>();
                collect(roots.get(i), idName.substring(0, hash), all);
                int n = Integer.parseInt(idName.substring(hash + 1));
                if (!all.isEmpty() && n >= 1 && n <= all.size()) {
                    return all.get(n - 1);
                }
                continue;
            }
            // Children are searched last first, so among views with the same id in one window, the
            // one latest in layout order wins.
            View v = findById(roots.get(i), idName);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    /** The visible views with that id name, in layout order ("tap <id>#<n>" takes the n-th). */
    private static void collect(View v, String idName, List<View> out) {
        // A view that is not VISIBLE hides its whole subtree, even children marked VISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName.equals(idName(v))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), idName, out);
            }
        }
    }


    @SuppressWarnings("unchecked")
    public static List<View> roots() {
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

    /**
     * Gives the root's class name plus "layout/<name>" when LayoutNames recorded a layout anywhere
     * in the tree. Failing that, it adds the first app id found. With neither, only the class name
     * is given.
     */
    public static String name(View root) {
        String layout = layoutIn(root);
        String first = firstId(root);
        return root.getClass().getSimpleName() + (layout != null ? " layout/" + layout : "")
                + (layout == null && first != null ? " " + first : "");
    }

    /**
     * Depth-first search where a parent is checked before its children, so an outer layout's name
     * wins over one inflated inside it.
     */
    private static String layoutIn(View v) {
        String layout = LayoutNames.of(v);
        if (layout == null && v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount() && layout == null; i++) {
                layout = layoutIn(g.getChildAt(i));
            }
        }
        return layout;
    }

    public static String describe(View root) {
        return name(root) + " " + texts(root);
    }

    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        walk(root, sb);
        // Each entry from walk starts with a space, so trim removes only the leading one.
        return sb.toString().trim();
    }

    private static String firstId(View v) {
        String id = idName(v);
        // Ids in the "android:" namespace are skipped, so a window is named by the app's own
        // views. The search is depth-first, parent first.
        if (id != null && !id.startsWith("android:")) {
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

    /**
     * For each visible TextView, walk appends "[id: text]", or "[id]" when there is no text, or
     * "[text]" when there is no id. An empty text shows its hint in parentheses. Example: an empty
     * field with id email and hint Email gives " [email: (Email)]". Views that are not TextViews
     * are listed only when they have an id and are clickable.
     */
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

    /**
     * The root itself is returned if it matches. Otherwise children are tried last first, and any
     * subtree whose top is not VISIBLE is skipped.
     */
    public static View findById(View v, String idName) {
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
        // Only ids in the app's package (0x7f) or the framework's (0x01) get a name. Any other id,
        // such as one from View.generateViewId, gives null.
        if (id == View.NO_ID || ((id >>> 24) != 0x7f && (id >>> 24) != 0x01)) {
            return null;
        }
        try {
            // the system's own ids (a system dialog's buttons) are named android:<name>
            return ((id >>> 24) == 0x01 ? "android:" : "") + v.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id missing from the resource table; such a view is treated as unnamed.
            return null;
        }
    }
}
