package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads a native ad into a container. Like AdPreloader, the unit id stays "ABC" unless ads are not
 * removed, ADS_ENABLED is true and NATIVE_ENABLED is true.
 */
public class NativeAds {

    Context context;

    AdConfig config;

    @NonNull
    public String adUnitId = "ABC";

    public NativeAds(Context context, Activity activity) {
        this.context = context;
        this.config = new AdConfig();
    }

    public void updateAdUnitId() {
        boolean enabled = config.isAdsNotRemoved(context) && config.isAdsEnabled(context)
                && config.isNativeEnabled(context);
        adUnitId = enabled ? config.getNativeId(context) : "ABC";
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Shows the ad's headline in the container once it has loaded.
     */
    public void loadNativeAd(final Activity activity, final FrameLayout container, String adUnitId) {
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                TextView headline = new TextView(activity);
                headline.setText(nativeAd.getHeadline());
                container.removeAllViews();
                container.addView(headline);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
