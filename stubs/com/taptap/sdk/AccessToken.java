/*
 * Stand-in for TapSDK's AccessToken: the MAC token the TapTap sign-in hands back. Called members only.
 */
package com.taptap.sdk;

public class AccessToken {
    public String access_token;
    public String mac_key;

    AccessToken(String accessToken, String macKey) {
        this.access_token = accessToken;
        this.mac_key = macKey;
    }
}
