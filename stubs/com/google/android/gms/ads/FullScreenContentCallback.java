/*
 * Stand-in for FullScreenContentCallback of the Google Mobile Ads SDK
 * (com.google.android.gms:play-services-ads), which is not served here. Only the members the app
 * calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
