/*
 * show creates a new ProgressDialog on each call and posts its dismissal to the main looper 1500
 * ms later.
 */
package dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A short message with a spinner that closes itself after a moment.
 */
public class LoadingDialog {

    Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(String message) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Not cancelable, so the back key does not close it; only the timed dismiss does.
        dialog.setCancelable(false);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }, 1500);
    }
}
