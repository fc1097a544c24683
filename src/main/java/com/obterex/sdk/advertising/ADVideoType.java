/*
 * Ad formats a helper can load and show, each carrying its own name as videoType.
 */
package com.obterex.sdk.advertising;

public enum ADVideoType {
    OpenAd("OpenAd"),
    InterstitialAd("InterstitialAd"),
    RewardAd("RewardAd");

    public String videoType;

    ADVideoType(String videoType) {
        this.videoType = videoType;
    }

}
