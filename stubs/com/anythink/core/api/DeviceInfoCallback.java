/*
 * Stand-in for TopOn/AnyThink's DeviceInfoCallback (the TopOn ad SDK's test-mode callback):
 * ATSDK.testModeDeviceInfo answers through it.
 */
package com.anythink.core.api;

public interface DeviceInfoCallback {

    void deviceInfo(String deviceInfo);
}
