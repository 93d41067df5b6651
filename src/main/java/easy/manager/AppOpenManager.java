/*
 * Follows app activities through lifecycle callbacks: each is added to ActivityTracker on create
 * and removed on destroy. Starts and stops are counted to see when the app leaves and returns to
 * the foreground. On a return with an ad already loaded, it shows the app-open ad and fetches the
 * next one after dismissal. Any other start tries to preload one.
 */
package easy.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.AdConfig;
import app.prefs.PrefKeys;
import app.ui.ActivityTracker;

/**
 * Keeps ActivityTracker in step with the app's activities, and shows an app-open ad when the app
 * comes back to the foreground. The ad is loaded with the id stored under KEY_OPEN_ID while ads
 * are on and that id is not "ABC".
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final AdConfig config = new AdConfig();
    /**
     * The single preloaded ad. It is cleared before showing so the same ad is never shown twice.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Blocks a second load while one is in flight. Both load callbacks clear it.
     */
    private boolean loading = false;
    /**
     * Activities started minus activities stopped. Moving from activity A to B goes 1→2 (B
     * started) →1 (A stopped) and never reaches 0, so no ad shows.
     */
    private int startedCount = 0;
    /**
     * Becomes true the first time the count drops to 0, and nothing here resets it.
     */
    private boolean wasInBackground = false;

    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void fetchAd() {
        // Skips the load if an ad is ready or loading, or if ads are removed or turned off in
        // AdConfig.
        if (appOpenAd != null || loading
                || !config.isAdsNotRemoved(application) || !config.isAdsEnabled(application)) {
            return;
        }
        String id = application.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PrefKeys.KEY_OPEN_ID, "ABC");
        // "ABC" is the fallback when no id is stored, so no request is made until an id has been
        // saved.
        if (id.equals("ABC")) {
            return;
        }
        loading = true;
        AppOpenAd.load(application, id, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loading = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        ActivityTracker.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // Only the start that brings the count from 0 to 1 after a background period shows the ad.
        // Other starts, including the very first launch, preload instead.
        if (startedCount == 1 && wasInBackground && appOpenAd != null) {
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Loads the next ad only after this one closes, because appOpenAd was already
                    // nulled above.
                    fetchAd();
                }
            });
            ad.show(activity);
        } else {
            fetchAd();
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            wasInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ActivityTracker.getInstance().removeActivity(activity);
    }
}
