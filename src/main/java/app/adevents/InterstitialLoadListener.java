/*
 * Callback for an interstitial ad load: onLoaded receives the ad, and onFailed receives the load
 * error.
 */
package app.adevents;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public interface InterstitialLoadListener {
    void onLoaded(InterstitialAd interstitialAd);

    void onFailed(LoadAdError loadAdError);
}
