/*
 * Checks the state right after launch, before Unity has called anything. The application is a
 * DDApplication, the core holds the app info and the launcher activity, and the channel id is 8.
 * After settling, nothing is installed and Unity has received neither init message.
 */
package com.obterex.dreamdetective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.obterex.sdk.utils.ContextUtils;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.openApi.DDApplication;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppHarness {

    @Test
    public void launcherStartsInDDApplicationAndLeavesInitToUnity() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DDApplication);
        assertEquals("Dream Detective", app.getString(R.string.app_name));
        AppInfo info = DDSDKCore.getInstance().getAppInfo();
        assertEquals(3001, info.getAppId());
        assertEquals("dd3001key", info.getAppKey());
        assertTrue(info.isDebug());
        assertSame(activity, DDSDKCore.getInstance().getActivity());
        assertEquals(8, DDSdkUnityWrapper.ddOpenSDKGetChannelId());

        // Settling first lets all start-up work finish, so the empty checks below show that
        // install really waits for Unity's init call.
        settle();
        // channel 8: nothing is installed until Unity calls ddOpenSDKInit
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertNull(ContextUtils.getGameId());
        assertTrue(messages("onDDSdkInitSuccess").isEmpty());
        assertTrue(messages("onDDSdkInitFail").isEmpty());
    }
}
