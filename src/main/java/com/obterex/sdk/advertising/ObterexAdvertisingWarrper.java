/*
 * Maps string codes to the ad enums and offers instance shortcuts that load, show or query
 * rewarded TopOn ads through the ObterexAdvertising singleton.
 */
package com.obterex.sdk.advertising;

public class ObterexAdvertisingWarrper {

    public static ADType getAdType(String adtype) {
        ADType type = null;

        // Only "3" is mapped. Its missing break falls into a default that only breaks. Any other
        // code returns null, which the ObterexAdvertising calls dereference through adType.
        switch (adtype) {
            case "3":
                type = ADType.TOPON;

            default:
                break;
        }
        return type;
    }

    /**
     * Maps "0" to RewardAd, "1" to InterstitialAd and "2" to OpenAd. Other codes give null, and a
     * null code throws NullPointerException from the string switch.
     */
    public static ADVideoType getAdFunction(String adfunction) {
        ADVideoType type = null;

        switch (adfunction) {
            case "0":
                type = ADVideoType.RewardAd;
                break;

            case "1":
                type = ADVideoType.InterstitialAd;
                break;

            case "2":
                type = ADVideoType.OpenAd;
                break;
            default:
                break;
        }
        return type;
    }







    /**
     * Each shortcut uses code "3" (TOPON) and code "0" (RewardAd); hasAdLoaded asks with an empty
     * unit id.
     */
    public void loadAd(String adUnitId){
        ObterexAdvertising.getInstance().loadAd(getAdType("3"),getAdFunction("0"),adUnitId);
    }
    public void showAd(String adUnitId){
        ObterexAdvertising.getInstance().showAd(getAdType("3"),getAdFunction("0"),adUnitId);
    }
    public boolean hasAdLoaded(){
       return  ObterexAdvertising.getInstance().hasAdLoaded(getAdType("3"),getAdFunction("0"),"");
    }


}
