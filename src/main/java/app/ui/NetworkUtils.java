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
                // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; connected or
                // connecting on either counts as available. A missing service returns false, and
                // any exception shows a toast and returns false.
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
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
        return false;
    }
}
