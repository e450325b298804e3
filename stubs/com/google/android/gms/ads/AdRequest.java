/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
 * which is not served here. Only the members the app calls; the app sets no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
