/*
 * Stand-in for InitializationStatus of the Google Mobile Ads SDK
 * (com.google.android.gms:play-services-ads), which is not served here. The app reads nothing
 * from it: it only marks that initialization is complete.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
