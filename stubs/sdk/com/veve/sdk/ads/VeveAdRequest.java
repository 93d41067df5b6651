// Stand-in for the Veve ads SDK's request (not served here): it takes the settings and keeps none.
package com.veve.sdk.ads;

public class VeveAdRequest {

    public void setSubId(String subId) {
    }

    public void setFontPathName(String fontPathName) {
    }

    public void setFontColor(String fontColor) {
    }

    public void setAdsContainerMarginLeft(int margin) {
    }

    public void setAdsContainerMarginRight(int margin) {
    }
}
