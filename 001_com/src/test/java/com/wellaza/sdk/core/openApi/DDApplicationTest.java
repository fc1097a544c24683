package com.wellaza.sdk.core.openApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.sdk.utils.ContextUtils;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.bean.AppInfo;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;

public class DDApplicationTest extends AppHarness {

    @Test
    public void readsDdParamConfigAndLeavesInitToUnity() {
        AppInfo info = DDSDKCore.getInstance().getAppInfo();
        assertEquals(3001, info.getAppId());
        assertEquals("dd3001key", info.getAppKey());
        assertTrue(info.isDebug());

        settle();
        // channel 8: nothing is installed until Unity calls ddOpenSDKInit
        assertFalse(DDSdkUnityWrapper.ddOpenSDKCheckInit());
        assertNull(ContextUtils.getGameId());
        assertTrue(messages("onDDSdkInitSuccess").isEmpty());
        assertTrue(messages("onDDSdkInitFail").isEmpty());
    }
}
