/*
 * Stand-in for AndroidAutoSize's ExternalAdaptManager (the screen-adaptation library's list of other
 * libraries' activities; no registry serves the library): addCancelAdaptOfActivity keeps an activity
 * class out of adaptation.
 */
package me.jessyan.autosize.external;

import java.util.ArrayList;
import java.util.List;

public class ExternalAdaptManager {

    private final List<String> cancelAdaptList = new ArrayList<>();

    /**
     * Skips null silently; AndroidAutoSize's method throws NullPointerException on null.
     */
    public synchronized ExternalAdaptManager addCancelAdaptOfActivity(Class<?> activityClass) {
        if (activityClass != null && !cancelAdaptList.contains(activityClass.getCanonicalName())) {
            cancelAdaptList.add(activityClass.getCanonicalName());
        }
        return this;
    }
}
