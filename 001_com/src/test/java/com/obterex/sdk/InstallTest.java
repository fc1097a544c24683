package com.obterex.sdk;

import static org.junit.Assert.assertEquals;

import com.obterex.dreamdetective.AppHarness;
import org.junit.Test;

public class InstallTest extends AppHarness {

    @Test
    public void initLoadsTheServedConfigAndAsksForConsent() {
        init();
        assertEquals("success", message("onDDSdkInitSuccess"));
        assertEquals(1, events("onProtocolAgree").size());
    }
}
