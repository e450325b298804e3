package app.ads;

import android.app.Activity;

/**
 * The drawer's interstitial, whose load is named requestAd.
 */
public class InterstitialAdManager extends InterstitialAd {
    public InterstitialAdManager(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    /**
     * This only starts the load. The ad is shown later with show().
     */
    public void requestAd() {
        load();
    }
}
