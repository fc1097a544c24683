package com.wellaza.sdk.core.collection;

import com.obterex.dreamdetective.AppHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ScratchBi2Test extends AppHarness {
    @Test
    public void dump() {
        init();
        System.out.println("AFTER INIT bi=" + StandInServer.received("bi"));
        System.out.println("AFTER INIT rum=" + StandInServer.received("rum"));
        DDSdkUnityWrapper.ddOpenSDKGameServerIn();
        DDSdkUnityWrapper.ddOpenSDKBiSessionStart();
        DDSdkUnityWrapper.ddOpenSDKBiCustome("level_up", "{\"lv\":3}");
        settle();
        for (String s : StandInServer.received("bi")) System.out.println("BI " + s);
        for (String s : StandInServer.received("rum")) System.out.println("RUM " + s);
        for (String s : StandInServer.received("tga")) System.out.println("TGA " + s);
        for (ShadowLog.LogItem li : ShadowLog.getLogs()) if (li.tag.contains("BiTrace") || li.tag.contains("Rum") || li.type >= 5) System.out.println("LOG " + li.tag + " " + li.msg + (li.throwable != null ? " " + li.throwable : ""));
    }
}
