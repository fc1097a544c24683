/*
 * Stand-in for TapSDK's AccountGlobalError: why a TapTap sign-in failed. Called members only.
 */
package com.taptap.sdk;

public class AccountGlobalError {
    private final String message;

    AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
