/*
 * Shows the preloader's current interstitial on the stored activity. The field is read at run
 * time, so a load that finishes after scheduling is still shown, and a null ad shows nothing.
 */
package app.ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;

class ShowAdTask implements Runnable {
    final UiThreadShowTask showTask;

    ShowAdTask(UiThreadShowTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void run() {
        try {
            InterstitialAd ia = showTask.preloader.interstitialAd;
            if (ia != null) ia.show(showTask.activity);
        } catch (Exception e) {
            // ignore
        }
    }
}
