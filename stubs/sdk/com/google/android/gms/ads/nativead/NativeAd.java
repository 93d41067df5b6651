// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here): a fixed headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public String getHeadline() {
        return "Test native ad";
    }
}
