/*
 * Stand-in for MobileAds of the Google Mobile Ads SDK (com.google.android.gms:play-services-ads),
 * which is not served here. Only the members the app calls: there is nothing to start, so the
 * listener hears at once that initialization is complete.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null)
            listener.onInitializationComplete(new InitializationStatus());
    }
}
