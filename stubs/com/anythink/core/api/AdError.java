/*
 * Stand-in for TopOn/AnyThink's AdError (the TopOn ad SDK's error): why a load or a show failed.
 */
package com.anythink.core.api;

public class AdError {

    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getFullErrorInfo() {
        return "code:[ " + code + " ]desc:[ " + desc + " ]";
    }
}
