/*
 * Drives the home screen that the launch screen opens when this app's keyboard is already the
 * default. onCreate gathers ad consent, loads a tile ad into the layout, prepares an exit dialog
 * carrying a native ad, and prompts for usage access when it is not granted. Start and
 * onBackPressed share the static interstitial in AdManager. When one is loaded it is shown first,
 * and the navigation or exit dialog waits for its callback; otherwise they act at once. Consent
 * callbacks and onCreate can both reach initMobileAds, which lets the ads SDK initialise only once
 * per instance.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.veve.sdk.ads.TilesNativeAdView;
import com.veve.sdk.ads.VeveAdRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.ads.NativeAds;

public class Main_Start extends Activity {
    TilesNativeAdView tilesAdView;
    FrameLayout exitAdContainer;
    FrameLayout nativeAdContainer;
    Dialog exitDialog = null;
    /**
     * Guards initMobileAds so the initialise call runs at most once per instance, whichever
     * consent path gets there first.
     */
    private final AtomicBoolean adInitStarted = new AtomicBoolean(false);
    private NativeAds exitNativeAds;
    private ConsentInformation consentInformation;
    public AdManager adManager;

    /**
     * Built once in onCreate, and the native ad is requested here so it can already be filled when
     * back is pressed. The "ABC" id skips loading, and any error is swallowed so the dialog is
     * still built.
     */
    private void setupExitDialog() {
        this.exitDialog = new Dialog(this);
        this.exitDialog.setContentView(R.layout.back_exit_dialog);
        this.exitAdContainer = this.exitDialog.findViewById(R.id.native_ad_container_exit);
        this.exitNativeAds = new NativeAds(this, this);
        this.exitNativeAds.updateAdUnitId();
        try {
            if (!exitNativeAds.getAdUnitId().equals("ABC")) {
                this.exitNativeAds.loadNativeAd(this, exitAdContainer, exitNativeAds.getAdUnitId());
            }
        } catch (Exception e) {
        }

        // n11 only closes the dialog; yess closes it and ends the task through finishApp.
        ImageView btnNo = this.exitDialog.findViewById(R.id.n11);
        ImageView btnYes = this.exitDialog.findViewById(R.id.yess);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main_Start.this.exitDialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Main_Start.this.exitDialog.dismiss();
                Main_Start.this.finishApp();
            }
        });
    }

    private void initMobileAds() {
        // getAndSet returns the old value, so the second and later calls see true and return.
        if (this.adInitStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    private void handleConsentResult(FormError formError) {
        if (formError != null) {
            // A non-null formError is only logged. Ad init still depends only on
            // consentInformation.canRequestAds().
            Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }
        if (this.consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Runs after the consent info is updated; it shows the form only when required, then
     * handleConsentResult decides about ads.
     */
    private void requestConsentUpdate() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> handleConsentResult(formError));
    }

    /**
     * Failure path of the consent info update; it only logs, so ads can still start from the
     * immediate check in initConsent.
     */
    private static void logConsentError(FormError formError) {
        Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * Opens the usage access settings screen with request code 7 and closes the prompt.
     */
    private void openUsageAccessSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 7);
        dialog.dismiss();
    }

    /**
     * A null exitDialog means nothing is shown; if show throws, the task is closed instead.
     */
    private void showExitDialog() {
        try {
            if (this.exitDialog != null) {
                this.exitDialog.show();
            }
        } catch (Exception e) {
            finishApp();
        }
    }

    private void showUsagePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Notification");
        // Not cancelable by back or outside taps; only the two buttons close it, and Cancel just
        // dismisses.
        builder.setCancelable(false);
        builder.setMessage("Android needs special permission to work " + getResources().getString(R.string.app_name) + " App.\n\nWithout permission App Will Not Work properly.");
        builder.setPositiveButton("Permissions", (dialog, which) -> openUsageAccessSettings(dialog, which));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void Policy(View view) {
        Intent intent = new Intent(this, KeypadPrivacyPolicyActivity.class);
        startActivity(intent);
    }

    public void Rate(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Playstore is Not Installed...!", Toast.LENGTH_LONG).show();
        }
    }

    public void Share(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
        // The shared text is the tellafriend string followed directly by the package name.
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tellafriend) + getPackageName());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * With a loaded interstitial, opening KeypadMainActivity is deferred to the dismiss or failure
     * callback and the method returns; the callback is set right after show. If show throws, or no
     * ad is loaded, the screen opens at once.
     */
    public void Start(View view) {
        final Intent intent = new Intent(this, KeypadMainActivity.class);
        if (AdManager.interstitialAd != null && AdManager.loaded) {
            try {
                AdManager.interstitialAd.show(this);
                AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing loaded stops the same ad from being shown twice, and a new one
                        // is requested before moving on.
                        AdManager.loaded = false;
                        Main_Start.this.adManager.loadAd(Main_Start.this.getApplicationContext());
                        Main_Start.this.startActivity(intent);
                        Main_Start.this.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdManager.loaded = false;
                        Main_Start.this.startActivity(intent);
                        Main_Start.this.finish();
                    }
                });
                return;
            } catch (Exception e) {
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Ends this activity and removes its task from the recents list.
     */
    public void finishApp() {
        finishAndRemoveTask();
    }

    public void initConsent() {
        // Marked as not under the age of consent. canRequestAds is also checked right away, so
        // consent saved earlier can start ads before the update finishes.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(this, params, () -> requestConsentUpdate(), formError -> logConsentError(formError));
        if (this.consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * super is never called, so back never closes this screen directly; it leads to the exit
     * dialog, after the interstitial when one is loaded.
     */
    @Override
    public void onBackPressed() {
        if (AdManager.interstitialAd != null && AdManager.loaded) {
            try {
                AdManager.interstitialAd.show(this);
                AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdManager.loaded = false;
                        Main_Start.showExitDialogAfterAd(Main_Start.this);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdManager.loaded = false;
                        Main_Start.showExitDialogAfterAd(Main_Start.this);
                    }
                });
                return;
            } catch (Exception e) {
            }
        }
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main__start);
        initConsent();

        new AdConfig();

        this.adManager = new AdManager();

        // Tile ad setup is wrapped so a failure only logs and the rest of onCreate still runs.
        try {
            VeveAdRequest veveAdRequest = new VeveAdRequest();
            veveAdRequest.setSubId("1234-Dummy");
            veveAdRequest.setFontPathName("fonts/roboto.ttf");
            veveAdRequest.setFontColor("#1A1A1A");
            veveAdRequest.setAdsContainerMarginLeft(5);
            veveAdRequest.setAdsContainerMarginRight(5);

            this.nativeAdContainer = findViewById(R.id.native_ad_container);
            this.tilesAdView = new TilesNativeAdView(this, "Cust_Key", "Tag_id", this.nativeAdContainer);
            this.tilesAdView.loadAd(veveAdRequest);
        } catch (Exception e) {
            Log.d("Exception ", e.getMessage());
        }
        setupExitDialog();

        // Ask for usage access when it has not been granted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            // Any mode but allowed shows the permission dialog again on every onCreate.
            boolean granted = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName()) == AppOpsManager.MODE_ALLOWED;

            if (!granted) {
                showUsagePermissionDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the tile ad view before the activity is torn down.
        if (this.tilesAdView != null) {
            this.tilesAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Static entry used by the interstitial callbacks to reach showExitDialog.
     */
    static void showExitDialogAfterAd(Main_Start activity) {
        activity.showExitDialog();
    }
}
