/*
 * Three settings for whether the real-name window can be closed without verifying.
 */
package com.obterex.sdk.account;

/**
 * The close button of the real-name window: CONFIGURABLE follows the config's
 * miss_close_in_idcard_window, OPENED shows it, CLOSED hides it (the user must verify).
 */
public enum IdcardClosedType {
    CONFIGURABLE,
    OPENED,
    CLOSED
}
