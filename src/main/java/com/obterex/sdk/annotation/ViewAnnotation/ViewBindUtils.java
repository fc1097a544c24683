/*
 * Binds views by reflection: walks the target's class hierarchy, and for each annotated field
 * resolves the named id in the root view's context and assigns the view found.
 */
package com.obterex.sdk.annotation.ViewAnnotation;

import android.util.Log;
import android.view.View;

import com.obterex.sdk.utils.ResourceUtils;

import java.lang.reflect.Field;

/**
 * Fills the @ViewBindId fields of an object with the views of an inflated layout.
 */
public class ViewBindUtils {
    private static final String TAG = ViewBindUtils.class.getSimpleName();

    /**
     * Sets every @ViewBindId field of target, declared in its class or a superclass, to
     * root.findViewById(the id with that name). An id the layout lacks leaves the field null.
     */
    public static void BindAnalyz(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        // Stops before Object, so fields declared in base classes are bound as well as the
        // target's own.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewBindId bind = field.getAnnotation(ViewBindId.class);
                if (bind == null) {
                    continue;
                }
                try {
                    // Needed for private fields; an access failure is only logged, and the loop
                    // goes on to the next field.
                    field.setAccessible(true);
                    // The field's type must accept the view found, since only
                    // IllegalAccessException is caught here.
                    field.set(target, root.findViewById(ResourceUtils.getId(root.getContext(), bind.id())));
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "BindAnalyz " + clazz.getSimpleName() + "." + field.getName() + " error: " + e);
                }
            }
        }
    }
}
