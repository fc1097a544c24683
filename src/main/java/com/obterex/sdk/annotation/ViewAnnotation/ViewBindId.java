/*
 * A runtime-retained field annotation naming a layout view by its resource id name, so that
 * reflection can find the field and the id can be resolved by name when binding.
 */
package com.obterex.sdk.annotation.ViewAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field to be filled by ViewBindUtils.BindAnalyz. id is the resource id name (the
 * name in the layout, e.g. "dd_get_verify"), looked up by name at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBindId {
    String id();
}
