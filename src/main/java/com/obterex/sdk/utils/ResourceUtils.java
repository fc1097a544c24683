/*
 * Maps resource names to ids or strings for the SDK's layouts, views, styles, drawables and
 * colors. Each method is one call to the core's ResourceLoader. Drawables and colors use the
 * generic lookup with their resource type name passed in.
 */
package com.obterex.sdk.utils;

import android.content.Context;

import com.wellaza.sdk.core.util.ResourceLoader;

/**
 * The obterex SDK's resource lookup by name; the lookup itself is the core's ResourceLoader.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return ResourceLoader.getResLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return ResourceLoader.getResViewId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return ResourceLoader.getResStyleId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResourceLoader.getResId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return ResourceLoader.getResId(context, name, "color");
    }

    public static String getString(Context context, String name) {
        return ResourceLoader.getResString(context, name);
    }
}
