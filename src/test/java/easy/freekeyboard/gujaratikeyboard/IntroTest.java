package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Collections;

import app.prefs.PrefKeys;
import easy.intro.activity.KeypadWelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    // Lists this app's keyboard and makes `id` the default input method.
    static void setDefaultKeyboard(Context c, String id) {
        shadowOf(c.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(c.getPackageName(), c.getPackageName() + ".KeypadSoftKeyboard", "Gujarati", null)));
        Settings.Secure.putString(c.getContentResolver(), "default_input_method", id);
    }

    @Test
    public void welcomeSetsTutorialFlagAndOpensSetUp() {
        KeypadWelcomeActivity a = Robolectric.setupActivity(KeypadWelcomeActivity.class);
        a.findViewById(R.id.welcome_start).performClick();
        assertTrue(a.getSharedPreferences(PrefKeys.PREFS_NAME, 0).getBoolean("flagTutorial", false));
        assertEquals(KeypadSetKeypadKeyBoardActivityGreen.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        static int pickers;

        @Implementation
        protected void showInputMethodPicker() {
            pickers++;
        }
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void setUpOpensSettingsAndHomeOnceDefault() {
        ActivityController<KeypadSetKeypadKeyBoardActivityGreen> c = Robolectric.buildActivity(KeypadSetKeypadKeyBoardActivityGreen.class).setup();
        KeypadSetKeypadKeyBoardActivityGreen a = c.get();
        a.findViewById(R.id.enable_keyboard).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, next(a));
        a.findViewById(R.id.select_keyboard).performClick();
        assertEquals(1, PickerShadow.pickers);
        setDefaultKeyboard(a, "com.other.ime/.Ime");
        c.windowFocusChanged(true);
        assertNull(next(a));
        setDefaultKeyboard(a, a.getPackageName() + "/.KeypadSoftKeyboard");
        c.windowFocusChanged(false);
        assertNull(next(a));
        c.windowFocusChanged(true);
        assertEquals(Main_Start.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }
}
