/*
 * Remembers which layout each inflated view came from, so that the start can name the layout of each window.
 */
package com.obterex.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.Map;
import java.util.WeakHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * When Robolectric loads this class as a shadow, every call to LayoutInflater.inflate(int,
 * ViewGroup, boolean) passes through here. The name of the layout used is then kept against the
 * view it made.
 */
@Implements(LayoutInflater.class)
public class LayoutNames {

    /**
     * Weak keys let a view and its entry be collected once nothing else holds the view, so closed
     * windows don't pile up here.
     */
    private static final Map<View, String> NAMES = new WeakHashMap<>();

    @RealObject
    private LayoutInflater realInflater;

    @Implementation
    protected View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        // @Direct runs LayoutInflater's own code rather than this shadow, so the call does not
        // recurse back into this method.
        View view = reflector(Inflater.class, realInflater).inflate(resource, root, attachToRoot);
        // When the view is attached, inflate returns root itself, so the new view is taken as
        // root's last child. Example: inflating into a group that then has 3 children records
        // child 2.
        View made = attachToRoot && root != null ? root.getChildAt(root.getChildCount() - 1) : view;
        android.content.res.Resources res = realInflater.getContext().getResources();
        // Layouts from the framework's "android" package are not recorded, so a window is named
        // only by one of the app's own layouts.
        if (made != null && !"android".equals(res.getResourcePackageName(resource))) {
            NAMES.put(made, res.getResourceEntryName(resource));
        }
        return view;
    }

    /** The layout a view was inflated from, or null. */
    static String of(View view) {
        return NAMES.get(view);
    }

    @ForType(LayoutInflater.class)
    interface Inflater {

        @Direct
        View inflate(int resource, ViewGroup root, boolean attachToRoot);
    }
}
