package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdManager;
import app.prefs.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noInterstitial() {
        AdManager.loaded = false;
        AdManager.interstitialAd = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void loadInterstitial() {
        AdManager.setAdUnitId("inter-1");
        new AdManager().loadAd(app);
        idle();
        assertTrue(AdManager.loaded);
    }

    Main_Start home() {
        return Robolectric.setupActivity(Main_Start.class);
    }

    @Test
    public void startOpensMainScreenAfterLoadedInterstitial() {
        MobileAds.initialized = false;
        Main_Start a = home();
        idle();
        assertTrue(MobileAds.initialized);
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(KeypadMainActivity.class.getName(), IntroTest.next(a));
        assertTrue(a.isFinishing());

        loadInterstitial();
        a = home();
        int shown = FullScreenAd.shownCount;
        a.findViewById(R.id.btn_start).performClick();
        assertEquals(shown + 1, FullScreenAd.shownCount);
        assertNull(IntroTest.next(a));
        idle();
        assertEquals(KeypadMainActivity.class.getName(), IntroTest.next(a));
        assertTrue(AdManager.loaded);
    }

    @Test
    public void rateShareAndPolicy() {
        Main_Start a = home();
        a.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.tellafriend) + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.btn_policy).performClick();
        assertEquals(KeypadPrivacyPolicyActivity.class.getName(), IntroTest.next(a));

        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.btn_rate).performClick();
        assertEquals("Playstore is Not Installed...!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsExitDialogWithNativeAd() {
        Main_Start a = home();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        idle();
        assertEquals(0, ((ViewGroup) d.findViewById(R.id.native_ad_container_exit)).getChildCount());
        d.findViewById(R.id.n11).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        app.getSharedPreferences(PrefKeys.PREFS_NAME, 0).edit().putBoolean(PrefKeys.ADS_ENABLED, true)
                .putBoolean(PrefKeys.NATIVE_ENABLED, true).commit();
        loadInterstitial();
        a = home();
        int shown = FullScreenAd.shownCount;
        a.onBackPressed();
        assertEquals(shown + 1, FullScreenAd.shownCount);
        idle();
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.native_ad_container_exit)).getChildCount());
        d.findViewById(R.id.yess).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void usageAccessDialogShowsUntilGranted() {
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Main_Start a = home();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", IntroTest.next(a));
        assertFalse(d.isShowing());
    }
}
