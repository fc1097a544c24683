/*
 * Stand-in for Adjust's OnAttributionChangedListener (the Adjust attribution SDK's listener): told the
 * install's attribution when Adjust first gives it.
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
