/*
 * Reads ad settings from one private SharedPreferences file named by PrefKeys.PREFS_NAME, opening
 * it again in every method so each call sees the latest stored values. Every boolean flag defaults
 * to false when unset. The two id getters return a stored unit id only while the ads flag is on,
 * and otherwise the fixed string "ABC".
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import easy.freekeyboard.gujaratikeyboard.R;

import java.util.Random;

import app.prefs.PrefKeys;

public class AdConfig {

    /**
     * Returns appropriate interstitial unit id
     */
    @NonNull
    public String getInterstitialId(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        // The stored id wins, and the string resource is only the fallback when no id has been
        // saved; the resource is still looked up even when a stored id exists.
        if (isAdsEnabled(context))
            return p.getString(PrefKeys.INTERSTITIAL_ID, context.getResources().getString(R.string.ADMOB_INTERSTITIAL));
        return "ABC";
    }
    @NonNull
    public String getNativeId(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

        if (isAdsEnabled(context))
            return p.getString(PrefKeys.NATIVE_ID, context.getResources().getString(R.string.ADMOB_NATIVE));
        return "ABC";
    }

    public boolean isAdsEnabled(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(PrefKeys.ADS_ENABLED, false);
    }
    public boolean isAdMobEnabled(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(PrefKeys.ADMOB_ENABLED, false);
    }

    public boolean isNativeEnabled(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(PrefKeys.NATIVE_ENABLED, false);
    }

    public boolean isBannerEnabled(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(PrefKeys.BANNER_ENABLED, false);
    }

    /**
     * Inverted, so this returns true while the removal flag is unset or false, which means a fresh
     * install counts as ads not removed.
     */
    public boolean isAdsNotRemoved(@NonNull Context context) {

        SharedPreferences p = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        return !p.getBoolean(PrefKeys.ADS_REMOVED, false);
    }

    /**
     * Builds a new Random on each call and returns 0 to max-1, so max 3 gives 0, 1 or 2; a max of
     * zero or less throws IllegalArgumentException.
     */
    public int randomIndex(int max) {
        return new Random().nextInt(max);
    }

}
