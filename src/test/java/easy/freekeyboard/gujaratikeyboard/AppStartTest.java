package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.prefs.PrefKeys;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    // Starts a screen, sends the app to the background and brings it back with another screen.
    private int adsShownOnReturn(boolean removed, String openId) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(PrefKeys.PREFS_NAME, 0).edit().putBoolean(PrefKeys.ADS_ENABLED, true)
                .putBoolean(PrefKeys.ADS_REMOVED, removed).putString(PrefKeys.KEY_OPEN_ID, openId).commit();
        ActivityController<KeypadPrivacyPolicyActivity> first = Robolectric.buildActivity(KeypadPrivacyPolicyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = FullScreenAd.shownCount;
        first.pause().stop();
        Robolectric.buildActivity(KeypadPrivacyPolicyActivity.class).setup().pause().stop();
        first.destroy();
        return FullScreenAd.shownCount - shown;
    }

    @Test
    public void appStartShowsOpenAdOnReturn() {
        assertEquals(1, adsShownOnReturn(false, "open-1"));
    }

    @Test
    public void noOpenAdWhenAdsRemovedOrIdUnset() {
        assertEquals(0, adsShownOnReturn(true, "open-1"));
        assertEquals(0, adsShownOnReturn(false, "ABC"));
    }
}
