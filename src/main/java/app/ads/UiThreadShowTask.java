/*
 * Hands a handler post over to the activity's UI thread, where runOnUiThread runs ShowAdTask at
 * once or queues it.
 */
package app.ads;

import android.app.Activity;

class UiThreadShowTask implements Runnable {
    final AdPreloader preloader;
    final Activity activity;

    UiThreadShowTask(AdPreloader preloader, Activity activity) {
        this.preloader = preloader;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ShowAdTask(this));
    }
}
