/*
 * Resolves resource ids by name and type in the app's own package through getIdentifier, with
 * shorthands for layouts, strings, view ids and styles. Each call resolves the name again at call
 * time, with no caching.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;

/**
 * Finds the app's resources by name (the SDK ships no R class of its own). A name that does not
 * exist gives id 0.
 */
public class ResourceLoader {

    /**
     * @param type the resource type: "layout", "string", "id", "style", "drawable", "color"...
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static String getResString(Context context, String name) {
        // An unknown string name resolves to id 0, and getString then throws
        // Resources.NotFoundException instead of returning text.
        return context.getResources().getString(getResId(context, name, "string"));
    }

    public static int getResViewId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getResStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }
}
