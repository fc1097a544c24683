/*
 * Per-format contract to load an ad unit, show it and check whether it has loaded.
 */
package com.obterex.sdk.advertising;

public interface AdvertFunction {

    void load(String adUnitId);
    void showAd(String adUnitId);
    boolean hasLoaded(String adUnitId);

}
