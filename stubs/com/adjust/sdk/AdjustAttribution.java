/*
 * Stand-in for Adjust's AdjustAttribution (the Adjust attribution SDK's answer): where the install came
 * from, and the device's Adjust id.
 */
package com.adjust.sdk;

/**
 * Adjust's class also has fields such as network and campaign.
 */
public class AdjustAttribution {

    public String trackerToken;
    public String trackerName;
    public String clickLabel;
    public String adid;

    @Override
    public String toString() {
        return "tt:" + trackerToken + " tn:" + trackerName + " cl:" + clickLabel + " adid:" + adid;
    }
}
