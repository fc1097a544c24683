/*
 * Unchecked exception marking a BI KPI event sent while the game server flag is off.
 */
package com.wellaza.sdk.core.collection.biException;

/**
 * Thrown when a KPI event is sent while the game server is not entered (see
 * BiTraceManager.setIsGameServerIn).
 */
public class UnRunSessionStartExcption extends RuntimeException {
    public UnRunSessionStartExcption() {
        super("bi kpi event sent outside the game server (call ddOpenSDKGameServerIn first)");
    }
}
