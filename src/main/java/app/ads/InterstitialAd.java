package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Observable;

/**
 * An interstitial loaded ahead with load() and shown with show(). Each show notifies the
 * observers once: "ok" when the ad was shown and closed, "ko" when no ad was loaded. A shown ad is
 * used up, so the next show needs another load.
 */
public class InterstitialAd extends Observable {
    private final String adUnitId;
    private final Activity activity;
    private com.google.android.gms.ads.interstitial.InterstitialAd ad;

    public InterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void load() {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loaded) {
                        // Only a successful load is handled. A failed load leaves ad null, so the
                        // next show reports "ko".
                        ad = loaded;
                    }
                });
    }

    public void show() {
        if (ad == null) {
            report("ko");
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                report("ok");
            }
        });
        // ad is cleared before showing, so that a second show while this ad is on screen reports
        // "ko" instead of reusing a spent ad.
        com.google.android.gms.ads.interstitial.InterstitialAd shown = ad;
        ad = null;
        shown.show(activity);
    }

    private void report(String result) {
        // Observable notifies only after setChanged, so without it no observer hears the result.
        setChanged();
        notifyObservers(result);
    }
}
