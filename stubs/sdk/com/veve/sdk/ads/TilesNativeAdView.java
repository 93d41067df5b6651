// Stand-in for the Veve ads SDK's tiles view (not served here): loading puts a plain "Ad" tile
// into the container, when there is one; destroy empties it again.
package com.veve.sdk.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TilesNativeAdView {
    private final Context context;
    private final FrameLayout container;

    public TilesNativeAdView(Context context, String appId, String tagId, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public void loadAd(VeveAdRequest request) {
        if (container != null) {
            TextView tile = new TextView(context);
            tile.setText("Ad");
            container.removeAllViews();
            container.addView(tile);
        }
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
