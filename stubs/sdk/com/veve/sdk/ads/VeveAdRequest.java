// Stand-in for the Veve ads SDK's request (not served here): it keeps the settings it is given.
package com.veve.sdk.ads;

public class VeveAdRequest {
    public String subId;
    public String fontPathName;
    public String fontColor;
    public int marginLeft;
    public int marginRight;

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setFontPathName(String fontPathName) {
        this.fontPathName = fontPathName;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setAdsContainerMarginLeft(int margin) {
        this.marginLeft = margin;
    }

    public void setAdsContainerMarginRight(int margin) {
        this.marginRight = margin;
    }
}
