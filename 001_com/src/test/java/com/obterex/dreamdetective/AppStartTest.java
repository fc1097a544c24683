package com.obterex.dreamdetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.obterex.launchactivity.DDUnityLaunchActivity;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDApplication;
import com.wellaza.sdk.core.openApi.DDSdk;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsInDDApplicationWithTheManifestsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DDApplication);
        assertEquals("Dream Detective", app.getString(R.string.app_name));
        assertEquals(3001, DDSDKCore.getInstance().getAppInfo().getAppId());

        DDUnityLaunchActivity activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        assertSame(activity, DDSDKCore.getInstance().getActivity());
        assertEquals(8, DDSdk.getInstance().getChannelId());
    }
}
