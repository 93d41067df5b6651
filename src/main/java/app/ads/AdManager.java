/*
 * Loads one interstitial ad through the Google Mobile Ads SDK and keeps the result in static
 * fields that every AdManager instance shares. init stores the context and config, then derives
 * the unit id from them. loadAd later reads that static id and hands the SDK a callback that
 * records the ad, sets the loaded flag and notifies the optional listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdManager {

    /**
     * Static, so the latest updateAdUnitId call on any instance decides the id that every loadAd
     * uses.
     */
    @NonNull
    public static String adUnitId = "ABC";

    @NonNull
    public static String getAdUnitId() { return adUnitId; }

    public static void setAdUnitId(@NonNull String id) { adUnitId = id; }

    public static boolean loaded = false;

    public static InterstitialAd interstitialAd = null;

    public app.adevents.InterstitialLoadListener listener;

    Context context;
    AdConfig config;

    AdRequest adRequest;

    public AdManager() {}

    public InterstitialAdLoadCallback createLoadCallback() {
        return new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                AdManager.interstitialAd = interstitialAd;
                AdManager.loaded = true;
                // Copied to a local so the null check and the call see the same listener, even if
                // the field is reassigned in between.
                app.adevents.InterstitialLoadListener l = listener;
                if (l != null) l.onLoaded(AdManager.interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AdManager.interstitialAd = null;
                AdManager.loaded = false;
                app.adevents.InterstitialLoadListener l = listener;
                if (l != null) l.onFailed(loadAdError);
            }
        };
    }

    /**
     * Updates adUnitId based on current config and context.
     */
    public void updateAdUnitId() {
        // All three flags must hold, and && stops at the first false one, so the later preferences
        // are not read.
        boolean enabled = getConfig().isAdsNotRemoved(getContext()) &&
                getConfig().isAdsEnabled(getContext()) &&
                getConfig().isAdMobEnabled(getContext());
        String id = enabled ? getConfig().getInterstitialId(getContext()) : "ABC";
        setAdUnitId(id);
    }

    /**
     * Context and config must be set before updateAdUnitId, which reaches both through the
     * getters.
     */
    public void init(Activity activity, Context context, AdConfig config){
        this.attachActivity(activity);
        this.setContext(context);
        this.setConfig(config);
        this.updateAdUnitId();
    }

    public void loadAd(@NonNull Context context) {
        // Any exception from building or starting the request is dropped, which leaves loaded and
        // interstitialAd unchanged.
        try {
            adRequest = new AdRequest.Builder().build();
            String adUnitId = AdManager.getAdUnitId();
            InterstitialAd.load(context, adUnitId, adRequest, createLoadCallback());
        } catch (Exception e) {
            // swallow
        }
    }

    public void attachActivity(Activity activity) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public Context getContext() {
        return context;
    }
    public AdConfig getConfig() {
        return config;
    }

}
