/*
 * Stand-in for InterstitialAdLoadCallback of the Google Mobile Ads SDK
 * (com.google.android.gms:play-services-ads), which is not served here. Only the members the app
 * calls; the stand-in load never fails.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
