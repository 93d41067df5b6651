/*
 * Tests for the splash screen, which fetches a per-package config file from a local stub server
 * and stores ad flags and ids in preferences. It then opens the welcome, main or set-keyboard
 * screen, or shows an error or no-network dialog. reply() writes the file to serve under a
 * temporary folder and points the stub.data property at it, and restoreData() puts the original
 * property back after each test. splash() starts the activity, waits in real time for the reply to
 * be handled, then advances past the launch delay.
 */
package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.prefs.PrefKeys;
import easy.intro.activity.KeypadWelcomeActivity;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, 0);
    /**
     * Saved so the property can be put back after each test.
     */
    String data = System.getProperty("stub.data");

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void restoreData() {
        System.setProperty("stub.data", data);
    }

    // Serves `config` as this package's config file; null serves none (404).
    void reply(String config) throws Exception {
        File dir = tmp.newFolder();
        new File(dir, "config").mkdir();
        if (config != null) Files.writeString(new File(dir, "config/" + app.getPackageName() + ".txt").toPath(), config);
        System.setProperty("stub.data", dir.getPath());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so only a dialog that is still showing is returned.
        return d != null && d.isShowing() ? d : null;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Starts the splash and waits until the reply has been handled, then past the launch delay.
    KeypadSplashActivity splash() throws Exception {
        // With the flag removed, its reappearance shows that this run stored a reply.
        prefs.edit().remove(PrefKeys.KEY_FLAG_8).commit();
        ActivityController<KeypadSplashActivity> c = Robolectric.buildActivity(KeypadSplashActivity.class).setup();
        // Gives the activity window focus, as a device would after launch.
        c.windowFocusChanged(true);
        KeypadSplashActivity a = c.get();
        // The reply arrives on another thread, so real sleeps are mixed with looper runs, for at
        // most 400 × 25 ms = 10 s.
        for (int i = 0; i < 400 && !a.isFinishing() && dialog() == null && !prefs.contains(PrefKeys.KEY_FLAG_8); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Moves the clock 3 s forward so the delayed launch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return a;
    }

    @Test
    public void storesConfigPreparesAdsAndOpensWelcome() throws Exception {
        // Cleared first, so a true value afterwards shows that the splash loaded an ad.
        AdManager.loaded = false;
        KeypadSplashActivity a = splash();
        // Without reply(), the server keeps serving the data set outside this test.
        assertEquals(KeypadWelcomeActivity.class.getName(), IntroTest.next(a));
        AdConfig cfg = new AdConfig();
        assertTrue(cfg.isAdsEnabled(app) && cfg.isAdMobEnabled(app) && cfg.isNativeEnabled(app));
        assertEquals("ca-app-pub-3940256099942544/2247696110", cfg.getNativeId(app));
        assertEquals("ca-app-pub-3940256099942544/9257395921", prefs.getString(PrefKeys.KEY_OPEN_ID, null));
        // KEY_FLAG_5 is stored as false.
        assertFalse(prefs.getBoolean(PrefKeys.KEY_FLAG_5, true));
        assertTrue(prefs.getBoolean(PrefKeys.KEY_FLAG_8, false));
        assertEquals(cfg.getInterstitialId(app), AdManager.getAdUnitId());
        assertTrue(AdManager.loaded);
    }

    @Test
    public void emptyFieldsTakeBundledIdsAndRouteByDefaultKeyboard() throws Exception {
        // Fields are separated by '%'. "TRUE" enables ads while "yes" leaves native off, and the
        // empty banner, native and open fields fall back to the bundled string resources.
        reply("ads:TRUE%admob:false%banner:false%native:yes%%%%%inter:X-1%%%f8:true");
        prefs.edit().putBoolean("flagTutorial", true).commit();
        shadowOf(app.getSystemService(InputMethodManager.class)).setCurrentInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().build());
        // With the tutorial flag set and this package as the default keyboard, the splash opens
        // Main_Start.
        IntroTest.setDefaultKeyboard(app, app.getPackageName() + "/.KeypadSoftKeyboard");
        assertEquals(Main_Start.class.getName(), IntroTest.next(splash()));
        assertTrue(prefs.getBoolean(PrefKeys.ADS_ENABLED, false));
        assertFalse(prefs.getBoolean(PrefKeys.NATIVE_ENABLED, true));
        assertEquals("X-1", prefs.getString(PrefKeys.INTERSTITIAL_ID, null));
        assertEquals(app.getString(R.string.ADMOB_BANNER), prefs.getString(PrefKeys.KEY_BANNER_ID, null));
        assertEquals(app.getString(R.string.ADMOB_NATIVE), prefs.getString(PrefKeys.NATIVE_ID, null));
        assertEquals(app.getString(R.string.ADMOB_OPEN), prefs.getString(PrefKeys.KEY_OPEN_ID, null));

        // Any other default keyboard routes to the set-keyboard screen.
        IntroTest.setDefaultKeyboard(app, "com.other.ime/.Ime");
        assertEquals(KeypadSetKeypadKeyBoardActivityGreen.class.getName(), IntroTest.next(splash()));
    }

    @Test
    public void shortReplyAndServerFailureShowErrorDialogs() throws Exception {
        // A reply with only two fields gives the error dialog and stores nothing.
        reply("ads:true%admob:true");
        KeypadSplashActivity a = splash();
        Dialog d = dialog();
        assertEquals("Sorry!! Something Went Wrong", text(d, R.id.dialog_title));
        assertFalse(prefs.contains(PrefKeys.ADS_ENABLED));
        d.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(a.isFinishing());

        // With no config file the server answers 404, and the dialog offers Retry; clicking it
        // finishes the splash without starting anything.
        reply(null);
        a = splash();
        d = dialog();
        assertEquals("Retry", text(d, R.id.dialog_cancel));
        assertFalse(a.isFinishing());
        d.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(a.isFinishing());
        assertNull(IntroTest.next(a));
    }

    @Test
    public void withoutNetworkOffersExitAndRetry() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network means the splash shows the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        KeypadSplashActivity a = splash();
        Dialog d = dialog();
        assertEquals("Exit", text(d, R.id.dialog_confirm));
        // Retrying while still offline keeps the dialog up.
        d.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(a.isFinishing());

        a = splash();
        // The network is restored before retrying, so the dialog closes and the splash goes on to
        // the welcome screen.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog().findViewById(R.id.dialog_cancel).performClick();
        assertNull(dialog());
        for (int i = 0; i < 400 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(KeypadWelcomeActivity.class.getName(), IntroTest.next(a));
    }
}
