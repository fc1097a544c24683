/*
 * Stand-in for AndroidAutoSize's CustomAdapt (the screen-adaptation library's per-activity design
 * size; no registry serves the library): an activity implementing it gives its own design size.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** true: getSizeInDp is the design width; false: the design height. */
    boolean isBaseOnWidth();

    float getSizeInDp();
}
