package app.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.integrity.AppUtils;

/**
 * An adaptive banner sized for the screen width and loaded at once. The caller puts getAdView()
 * in its container and may size the container to getAdHeight().
 */
public class BannerAd {
    private final Activity activity;
    private final AdSize adSize;
    private final AdView adView;

    public BannerAd(String adUnitId, Activity activity, AppUtils.AdSizeMode adSizeMode, int maxHeight) {
        this.activity = activity;
        // The size is worked out before the view exists because the ad unit and size must both be
        // set before loadAd, and each can be set only once.
        adSize = AppUtils.createAdSize(activity, adSizeMode, maxHeight);
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * In pixels.
     */
    public int getAdHeight() {
        // AdSize gives its height in dp, so it is converted with this activity's screen density.
        return AppUtils.dpToPx(activity, adSize.getHeight());
    }

    public View getAdView() {
        return adView;
    }
}
