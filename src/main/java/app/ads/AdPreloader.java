/*
 * Preloads an interstitial ad and can later show it on the main thread. start creates the show
 * task and begins loading. When the SDK reports success, the ad is kept in this instance and
 * loaded is set. scheduleShow then posts the task to the main looper, and it passes through
 * UiThreadShowTask to ShowAdTask, which displays whatever ad is held at that moment. The unit id
 * stays "ABC" until updateAdUnitId or setAdUnitId changes it, because neither the constructor nor
 * start calls them.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdPreloader {

    public InterstitialAd interstitialAd = null;

    Context context;

    AdConfig config;

    @NonNull
    public String adUnitId = "ABC";

    public Handler handler;

    public Runnable delayedShow;

    /**
     * Static, unlike interstitialAd, so it is shared by all instances and reflects the last load
     * result of any of them.
     */
    public static boolean loaded = false;

    /**
     * The activity argument is not stored here; start receives its own activity for showing.
     */
    public AdPreloader(Context context, Activity activity) {
        this.context = context;
        this.config = new AdConfig();
    }

    /**
     * Updates adUnitId based on current config and context.
     */
    public void updateAdUnitId() {
        // & binds tighter than &&, so the removal flag and the ads flag are both always read, and
        // the banner flag is checked only when both are true.
        boolean enabled = config.isAdsNotRemoved(getContext()) & config.isAdsEnabled(getContext()) &&
                config.isBannerEnabled(getContext());
        String id = enabled ? config.getInterstitialId(getContext()) : "ABC";
        setAdUnitId(id);
    }

    public void scheduleShow(Context context) {
        try {
            handler = new Handler(Looper.getMainLooper());
            // The 1 ms delay still defers the show to a later pass of the main looper; delayedShow
            // is assigned by start, so start must run before this.
            handler.postDelayed(delayedShow, 1);
        } catch (Exception e) {
            // ignore
        }
    }

    public void loadInterstitial(@NonNull Context context) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            String adUnitId = getAdUnitId();
            InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    AdPreloader.this.interstitialAd = interstitialAd;
                    AdPreloader.loaded = true;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AdPreloader.this.interstitialAd = null;
                    AdPreloader.loaded = false;
                }
            });
        } catch (Exception e) {
            // swallow
        }
    }

    public void start(@NonNull Activity activity, @NonNull Context context) {
        try {
            this.delayedShow = new UiThreadShowTask(this, activity);
            loadInterstitial(context);
        } catch (Exception e) {
            // swallow
        }
    }

    @NonNull
    public Context getContext() {
        return this.context;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
