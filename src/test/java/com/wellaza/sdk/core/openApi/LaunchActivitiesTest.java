/*
 * Builds the launch activities with Robolectric and follows their lifecycle into two holders: the
 * core's current activity, and ContextUtils' current activity and foreground flag. The first test
 * walks setup, pause and resume, an activity result, a new intent and destroy, which clears the
 * core's activity. The second builds the autosize variant and checks its design height in portrait
 * and in landscape.
 */
package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.launchactivity.DDUnityLaunchActivity;
import com.obterex.launchactivity.DDUnityLaunchAutosizeActivity;
import com.obterex.sdk.utils.ContextUtils;
import com.wellaza.sdk.core.DDSDKCore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LaunchActivitiesTest extends AppHarness {

    @Test
    public void lifecycleReachesDDProxyAndObterexSdk() {
        init();
        ActivityController<DDUnityLaunchActivity> c = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        DDUnityLaunchActivity launched = c.get();
        // setup() runs create through resume, so afterwards both holders point at the launched
        // activity and the app counts as in the foreground.
        assertSame(launched, DDSDKCore.getInstance().getActivity());
        assertSame(launched, ContextUtils.getCurrentActivity());
        assertTrue(ContextUtils.getIsAppInForeground());

        c.pause();
        assertFalse(ContextUtils.getIsAppInForeground());
        c.resume();
        assertTrue(ContextUtils.getIsAppInForeground());

        // results and new intents are handed to obterex with the core's activity
        ContextUtils.setCurrentActivity(activity);
        shadowOf(launched).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        assertSame(launched, ContextUtils.getCurrentActivity());
        ContextUtils.setCurrentActivity(activity);
        c.newIntent(new Intent("qq.wallet.result"));
        assertSame(launched, ContextUtils.getCurrentActivity());

        c.pause().stop().destroy();
        // After destroy the core no longer holds an activity.
        assertNull(DDSDKCore.getInstance().getActivity());
    }

    @Test
    public void autosizeVariantForwardsAndGivesItsDesignHeight() {
        DDUnityLaunchAutosizeActivity portrait = Robolectric.buildActivity(DDUnityLaunchAutosizeActivity.class).setup().get();
        assertSame(portrait, DDSDKCore.getInstance().getActivity());
        assertSame(portrait, ContextUtils.getCurrentActivity());
        // In portrait the autosize activity reports 667 dp as its design size.
        assertEquals(667f, portrait.getSizeInDp(), 0f);

        // +land adds the landscape qualifier to the current ones, so only activities built after
        // this line see it.
        RuntimeEnvironment.setQualifiers("+land");
        DDUnityLaunchAutosizeActivity landscape = Robolectric.buildActivity(DDUnityLaunchAutosizeActivity.class).setup().get();
        assertEquals(350f, landscape.getSizeInDp(), 0f);
    }
}
