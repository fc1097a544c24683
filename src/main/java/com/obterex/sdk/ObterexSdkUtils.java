/*
 * Looks up a string resource by its name through the current activity, so the text follows that
 * activity's language.
 */
package com.obterex.sdk;

import android.app.Activity;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

public class ObterexSdkUtils {

    /**
     * The string resource of that name, in the current activity's language. Null without a
     * current activity.
     */
    public static String getLocalizedMessage(String resName) {
        Activity activity = ContextUtils.getCurrentActivity();
        // Resources are read through the activity, so no lookup can be made when none is current.
        if (activity == null) {
            return null;
        }
        return ResourceUtils.getString(activity, resName);
    }
}
