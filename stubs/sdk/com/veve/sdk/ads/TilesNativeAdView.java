// Stand-in for the Veve ads SDK's tiles view (not served here): it loads and shows nothing.
package com.veve.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class TilesNativeAdView {

    public TilesNativeAdView(Context context, String appId, String tagId, FrameLayout container) {
    }

    public void loadAd(VeveAdRequest request) {
    }

    public void destroy() {
    }
}
