package com.obterex.sdk.advertising;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementations are found by reflection, so each must live at
 * com.obterex.sdk.advertising.<name>.<Name>Helper and expose a static getInstance().
 */
public interface BaseAdvertisingHelper {
    void initAdvertising(JSONObject jsonConfig) throws JSONException;
    void setDelegate(ObterexAdvertising.Delegate advertisingDelegate);
    void onUserLogin(String fpid);
    void load(ADVideoType videoType, String adUnitId);
    void showAd(ADVideoType videoType, String adUnitId);
    boolean hasLoaded(ADVideoType videoType, String adUnitId);
}
