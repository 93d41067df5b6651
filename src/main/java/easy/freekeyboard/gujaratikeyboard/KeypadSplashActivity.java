/*
 * Runs the launch screen. It checks connectivity, posts the package name to a remote config
 * endpoint, stores the reply's ad switches and ad unit ids in shared preferences, starts ad
 * loading and then routes the user onward. Control flows from onCreate to fetchConfig, then to the
 * HTTP callback, then to openNextScreen, which opens the welcome flow on first run and otherwise
 * posts a delayed launch runnable. That runnable and onWindowFocusChanged share hasWindowFocus,
 * isReady, handler and launchRunnable. The first attempt only proceeds while the window has focus,
 * and regaining focus later posts a replacement runnable. Which screen comes next depends on
 * whether this app's keyboard is the default input method.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import cz.msebera.android.httpclient.Header;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.ads.AdPreloader;
import app.prefs.PrefKeys;
import easy.intro.activity.KeypadWelcomeActivity;
import easy.manager.MessageDialog;

public class KeypadSplashActivity extends AppCompatActivity {

    /**
     * Dialog reused for the no-network prompt and the parse-error prompt; the fetch-failure path
     * builds its own instance instead.
     */
    MessageDialog messageDialog;
/**
 * Set to true by the launch runnable each time it runs, whether or not it launched; only after
 * that does onWindowFocusChanged post a replacement runnable.
 */
boolean isReady = false;
    /**
     * Open-ad preloader started after the config is stored; its static loaded flag decides whether
     * scheduleShow is called before leaving.
     */
    AdPreloader openAds;
    AdConfig adSettings;
    Handler handler;
    /**
     * Pending launch task; replaced by openNextScreen and onWindowFocusChanged, and removed from
     * handler on back press or on refocus.
     */
    Runnable launchRunnable;
    private InputMethodManager inputMethodManager;
    /**
     * Preferences and one shared editor; every fetched value is written through prefsEditor, so
     * both must exist before fetchConfig runs.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Initialised in onCreate with adSettings and asked to load after the config reply when its id
     * is not "ABC".
     */
    AdManager appOpenAds;

/**
 * Mirrors the latest onWindowFocusChanged value; the launch runnable reads it to decide whether to
 * leave now.
 */
boolean hasWindowFocus = false;

    /**
     * Waits 2000 ms before the first launch attempt.
     */
    private void scheduleLaunch() {
        handler.postDelayed(launchRunnable, 2000L);
    }

    /**
     * When offline, stops with a dialog; otherwise POSTs PName set to the package name and
     * continues in the response callbacks.
     */
    private void fetchConfig() {
        if (!isNetworkAvailable()) {
            messageDialog.setTitleText("Attention! No Active Internet Connection")
                    .setMessageText("The Application Gujarati Keyboard Require Active Internet connection(Cellular Data/Wi-Fi) to Provide Service, Please make sure your device connected to internet than Retry")
                    .setConfirmText("Exit")
                    .setCancelText("Retry")
                    .setListener(new MessageDialog.ButtonListener() {
                        @Override
                        public void onConfirm() {
                            messageDialog.dismiss();
                            KeypadSplashActivity.this.finishAffinity();
                        }

                        @Override
                        public void onCancel() {
                            // Retry only dismisses and refetches when a network is available now;
                            // while still offline the tap does nothing and the dialog stays open.
                            if (isNetworkAvailable()) {
                                messageDialog.dismiss();
                                retryFetch();
                            }
                        }
                    })
                    .show();
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("PName", getPackageName() + "");
        String url = getResources().getString(R.string.app_main_frame) + "/JohnDoe/EasyKeyboard/GujaratiKeyboard.php";
        client.post("https://" + url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any exception while parsing or storing, including a reply with fewer than twelve
                // '%' parts (index out of bounds), lands in the catch and shows the error dialog
                // instead of moving on.
                try {
                    // Reply fields are separated by '%'; each value follows the first ':' of its field
                    String rawResponse = new String(responseBody);
                    String[] responseParts = rawResponse.split("%");

                    // Parts 0 to 6 and part 11 are booleans. For example, "ads: True" leaves
                    // "True" after the colon and trim, which parses as true. A part without ':'
                    // has indexOf -1, so the whole part is parsed, and any text other than "true"
                    // in any case gives false. An empty part stores false.
                    if (responseParts[0].length() > 0) {
                        String value = responseParts[0].substring(responseParts[0].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.ADS_ENABLED, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.ADS_ENABLED, false);
                    }

                    if (responseParts[1].length() > 0) {
                        String value = responseParts[1].substring(responseParts[1].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.ADMOB_ENABLED, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.ADMOB_ENABLED, false);
                    }

                    if (responseParts[2].length() > 0) {
                        String value = responseParts[2].substring(responseParts[2].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.BANNER_ENABLED, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.BANNER_ENABLED, false);
                    }

                    if (responseParts[3].length() > 0) {
                        String value = responseParts[3].substring(responseParts[3].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.NATIVE_ENABLED, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.NATIVE_ENABLED, false);
                    }

                    if (responseParts[4].length() > 0) {
                        String value = responseParts[4].substring(responseParts[4].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_5, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_5, false);
                    }

                    if (responseParts[5].length() > 0) {
                        String value = responseParts[5].substring(responseParts[5].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_6, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_6, false);
                    }

                    if (responseParts[6].length() > 0) {
                        String value = responseParts[6].substring(responseParts[6].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_7, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_7, false);
                    }

                    // Id values are taken after the first ':' without trimming, so "banner: xyz"
                    // stores " xyz"; an empty part falls back to the matching bundled resource
                    // string.
                    if (responseParts[7].length() > 0) {
                        prefsEditor.putString(PrefKeys.KEY_BANNER_ID, responseParts[7].substring(responseParts[7].indexOf(':') + 1));
                    } else {
                        prefsEditor.putString(PrefKeys.KEY_BANNER_ID, getResources().getString(R.string.ADMOB_BANNER));
                    }

                    if (responseParts[8].length() > 0) {
                        prefsEditor.putString(PrefKeys.INTERSTITIAL_ID, responseParts[8].substring(responseParts[8].indexOf(':') + 1));
                    } else {
                        prefsEditor.putString(PrefKeys.INTERSTITIAL_ID, getResources().getString(R.string.ADMOB_INTERSTITIAL));
                    }

                    if (responseParts[9].length() > 0) {
                        prefsEditor.putString(PrefKeys.NATIVE_ID, responseParts[9].substring(responseParts[9].indexOf(':') + 1));
                    } else {
                        prefsEditor.putString(PrefKeys.NATIVE_ID, getResources().getString(R.string.ADMOB_NATIVE));
                    }
                      if (responseParts[10].length() > 0) {
                        prefsEditor.putString(PrefKeys.KEY_OPEN_ID, responseParts[10].substring(responseParts[10].indexOf(':') + 1));
                    } else {
                        prefsEditor.putString(PrefKeys.KEY_OPEN_ID, getResources().getString(R.string.ADMOB_OPEN));
                    }

                    if (responseParts[11].length() > 0) {
                        String value = responseParts[11].substring(responseParts[11].indexOf(':') + 1).trim();
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_8, Boolean.parseBoolean(value));
                    } else {
                        prefsEditor.putBoolean(PrefKeys.KEY_FLAG_8, false);
                    }

                    // Persisted here so the prefs.getBoolean below reads the value just fetched.
                    prefsEditor.apply();
                    prefsEditor.commit();

                    final boolean isOpenAdEnabled = prefs.getBoolean(PrefKeys.BANNER_ENABLED, false);
                    if (isOpenAdEnabled) {
                        openAds.updateAdUnitId();
                        // The preloaded open ad starts only when BANNER_ENABLED is true and its id
                        // differs from "ABC".
                        if (!openAds.getAdUnitId().equals("ABC")){
                        openAds.start(KeypadSplashActivity.this, getApplicationContext());}
                    }

                    // This ad does not depend on BANNER_ENABLED; only the "ABC" id check gates its
                    // load.
                    appOpenAds.updateAdUnitId();
                    if (!AdManager.getAdUnitId().equals("ABC")){
                    appOpenAds.loadAd(getApplicationContext());}
                    // Navigation starts only after all values are stored and ad loading has been
                    // requested.
                    openNextScreen();
                } catch (Exception e) {
                    messageDialog.setTitleText("Sorry!! Something Went Wrong")
                            .setMessageText("Gujarati Keyboard Application Fail to Load/Crash. Please Restart or Reinstall App and try Again or You may contact Developer for further Help By Email, Subject Error Code: ID:SP-HTTP-DATA-501")
                            .setConfirmText("Exit")
                            .setCancelText("Support")
                            .setListener(new MessageDialog.ButtonListener() {
                                @Override
                                public void onConfirm() {
                                    messageDialog.dismiss();
                                    KeypadSplashActivity.this.finishAffinity();
                                }

                                @Override
                                public void onCancel() {
                                    // Support opens the app's store page. If that launch throws
                                    // ActivityNotFoundException the same intent is tried once
                                    // more, and a failure there falls to the outer catch, which
                                    // closes the app.
                                    try {
                                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                                        Intent rev = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(rev);
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                        }
                                    } catch (Exception ex) {
                                        messageDialog.dismiss();
                                        KeypadSplashActivity.this.finishAffinity();
                                    }
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                try {
                    // Uses a fresh dialog rather than messageDialog; the button labelled Retry is
                    // the cancel button, and its onCancel dismisses and finishes the whole task.
                    final MessageDialog dialog = new MessageDialog(KeypadSplashActivity.this);
                    dialog.setTitleText("Sorry!! Something Went Wrong")
                            .setMessageText("The Application Gujarati Keyboard Require Active Internet connection(Cellular Data/Wi-Fi) to Provide Service, Please make sure your device connected to internet and restart App")
                            .setCancelText("Retry")
                            .setListener(new MessageDialog.ButtonListener() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                    KeypadSplashActivity.this.finishAffinity();
                                }
                            });

                    // Shows the dialog only while the activity is alive and not already showing
                    // it; otherwise the app is closed outright.
                    if (!KeypadSplashActivity.this.isFinishing()
                            && !dialog.isShowing()) {
                        dialog.show();
                    } else {
                        KeypadSplashActivity.this.finishAffinity();
                    }
                } catch (WindowManager.BadTokenException e) {
                    Log.d("Failure", e.toString());
                }
            }
        });
    }

    /**
     * On first run (flagTutorial false or absent) goes straight to the welcome screen with no ad
     * and no delay; otherwise a launch runnable is posted for 2000 ms later.
     */
    public void openNextScreen() {
        if (!prefs.getBoolean("flagTutorial", false)) {
            startActivity(new Intent(this, KeypadWelcomeActivity.class));
            finish();
        } else {
            // Launch only once the window has focus; otherwise onWindowFocusChanged takes over
            launchRunnable = new Runnable() {
                @Override
                public void run() {
                    if (hasWindowFocus) {
                        try {
                            // The open ad is asked to show only if the preloader reports loaded;
                            // any error from it is swallowed so navigation still goes ahead.
                            if (AdPreloader.loaded) {
                                openAds.scheduleShow(getApplicationContext());
                            }
                        } catch (Exception ignored) {
                        }

                        // Goes to Main_Start when this app's keyboard is the default input method,
                        // otherwise to the keyboard setup screen.
                        Intent nextActivity = hasDefaultKeyboard()
                                ? new Intent(KeypadSplashActivity.this, Main_Start.class)
                                : new Intent(KeypadSplashActivity.this, KeypadSetKeypadKeyBoardActivityGreen.class);

                        startActivity(nextActivity);
                        finish();
                    }
                    // Set even after a successful launch; isReady is what lets
                    // onWindowFocusChanged post a replacement.
                    isReady = true;
                }
            };

            scheduleLaunch();
        }
    }


    /**
     * All three checks must pass: a manager exists, there is an active subtype, and this app's
     * input method id equals the default input method setting. A missing manager or subtype yields
     * false.
     */
    public boolean hasDefaultKeyboard() {
        return this.inputMethodManager != null && this.inputMethodManager.getCurrentInputMethodSubtype() != null && isDefaultInputMethod(getApplicationContext(), this.inputMethodManager);
    }

    /**
     * Returns the first input method whose package equals packageName, or null when none matches.
     */
    public static InputMethodInfo findInputMethod(String packageName, InputMethodManager inputMethodManager) {
        List<InputMethodInfo> list = inputMethodManager.getInputMethodList();
        for (int i = 0; i < list.size(); i++) {
            if (packageName.equals(list.get(i).getPackageName())) {
                return list.get(i);
            }
        }
        return null;
    }

    public static boolean isDefaultInputMethod(Context context, InputMethodManager inputMethodManager) {
        InputMethodInfo inputMethodInfo = findInputMethod(context.getPackageName(), inputMethodManager);
        // Compares the full input method id, not just the package, with the default input method
        // setting.
        return inputMethodInfo != null && inputMethodInfo.getId().equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) KeypadSplashActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    private void retryFetch() {
        fetchConfig();
    }

    @Override
    public void onBackPressed() {
        // Back finishes through super first, then removes the pending launch so it cannot start
        // the next screen afterwards.
        super.onBackPressed();
        try {
            if (handler != null) {
                handler.removeCallbacks(launchRunnable);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while waiting for the config reply and the launch delay.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        getSupportActionBar().hide();

        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        messageDialog = new MessageDialog(this);
        adSettings = new AdConfig();
        appOpenAds = new AdManager();
        appOpenAds.init(this, getApplicationContext(), adSettings);
        openAds = new AdPreloader(getApplicationContext(), this);
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        String root = Environment.getExternalStorageState();
        AppConfig.initStorage(getApplicationContext(), root, prefs);
        // Everything fetchConfig and its callbacks use, including messageDialog, prefsEditor and
        // both ad objects, is created above, before this call.
        fetchConfig();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        hasWindowFocus = focus;

if (isReady) {
    if (focus) {
        // Drops any queued runnable and replaces handler before posting, so only one launch is
        // pending; this retry waits 1000 ms and does not re-check focus.
        handler.removeCallbacks(launchRunnable);
        handler = new Handler();
         launchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdPreloader.loaded) {
                        openAds.scheduleShow(KeypadSplashActivity.this.getApplicationContext());
                    }
                } catch (Exception exception) {
                }

                Intent intent = KeypadSplashActivity.this.hasDefaultKeyboard()
                        ? new Intent(KeypadSplashActivity.this, Main_Start.class)
                        : new Intent(KeypadSplashActivity.this, KeypadSetKeypadKeyBoardActivityGreen.class);

                KeypadSplashActivity.this.startActivity(intent);
                KeypadSplashActivity.this.finish();
            }
        };

        handler.postDelayed(launchRunnable, 1000L);
    }
}
    }
}
