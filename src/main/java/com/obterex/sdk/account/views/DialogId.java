package com.obterex.sdk.account.views;

/**
 * Dialog ID alike Window ID.
 */
public enum DialogId {
    /**
     * Used as the key when the bind-phone dialog is registered with WindowManager.
     */
    BindPhone
}
