/*
 * Reports whether the device has a mobile or wifi connection that is up or being set up, using
 * ConnectivityManager's per-type network lookups.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkUtils {
    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Connected or connecting on mobile or wifi counts as available. A missing service
                // returns false, and any exception shows a toast and returns false.
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is checked first. If mobile is absent or down, the wifi result decides,
                // and a device with no wifi entry falls through to false.
                if ((mobileInfo != null) && (mobileInfo.isConnectedOrConnecting())) {
                    return true;
                }
                if (wifiInfo != null)
                    return wifiInfo.isConnectedOrConnecting();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only when getSystemService returns no connectivity service.
        return false;
    }
}
