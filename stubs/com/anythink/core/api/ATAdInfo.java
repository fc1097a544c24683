/*
 * Stand-in for TopOn/AnyThink's ATAdInfo (the TopOn ad SDK's facts about a shown ad): the stand-in's
 * own ads carry no network and earn nothing (revenue 0), each show with its own show id.
 */
package com.anythink.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ATAdInfo {

    private final String showId;
    private final String placementId;
    private final String adFormat;

    public ATAdInfo(String showId, String placementId, String adFormat) {
        this.showId = showId;
        this.placementId = placementId;
        this.adFormat = adFormat;
    }

    /**
     * A fixed 0.0 here, as currency and precision are fixed; TopOn reports the ad's revenue.
     */
    public Double getPublisherRevenue() {
        return 0.0;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getEcpmPrecision() {
        return "estimated";
    }

    /** The stand-in's ads come from no ad network. */
    public int getNetworkFirmId() {
        // Always 0 here; TopOn gives the serving network's id.
        return 0;
    }

    public String getTopOnAdFormat() {
        return adFormat;
    }

    public String getShowId() {
        return showId;
    }

    public String getAdNetworkType() {
        return "Network";
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", showId);
            json.put("topon_placement", placementId);
            json.put("adunit_format", adFormat);
            json.put("network_firm_id", getNetworkFirmId());
            json.put("publisher_revenue", getPublisherRevenue());
            json.put("currency", getCurrency());
            json.put("precision", getEcpmPrecision());
            json.put("network_type", getAdNetworkType());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
