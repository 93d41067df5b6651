/*
 * Robolectric tests of the app's screens: the theme picker, the settings screen with its switches
 * and height seek bars, the main screen with its fragments, and the key sound list. Each test
 * checks what the screen stores in preferences, what it starts next, and how ads follow the stored
 * enable flags. reset() clears KeyboardState.mode and the static AdManager fields, which would
 * otherwise carry over between tests. One test reuses KeyboardTest.start to bring up the keyboard
 * service and checks that the picked theme and height reach it.
 */
package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.android.gms.ads.FullScreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.prefs.PrefKeys;
import app.ui.SettingsFragment;
import app.ui.ThemeSelectFragment;
import easy.base.SOUNDActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These fields are static, so each test restores mode 0 and an unloaded ad state.
        KeyboardState.mode = 0;
        AdManager.loaded = false;
        AdManager.interstitialAd = null;
    }

    private static void idle() {
        // Runs all pending main-looper tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RadioButton radioAt(GridView grid, int position) {
        // Builds a fresh row from the adapter, so each call reflects the adapter's current checked
        // state rather than a laid-out child.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.radiobtn);
    }

    @Test
    public void themeScreenStoresPickedThemeShowsAdAndGoesBack() {
        // Ads off: no ad is loaded or shown.
        THEMEActivity activity = Robolectric.buildActivity(THEMEActivity.class).setup().get();
        // With the ad flags not yet stored, no ad is loaded.
        idle();
        assertFalse(AdManager.loaded);
        GridView grid = activity.findViewById(R.id.store_grid);
        KeyboardPrefs prefs = KeyboardPrefs.getInstance(app);
        assertEquals(prefs.themes.size(), grid.getAdapter().getCount());
        // The default theme is "blue" at position 0.
        assertEquals("blue", prefs.getCurrentTheme());
        assertTrue(radioAt(grid, 0).isChecked());
        // shownCount is static and counts across tests, so only the difference from this baseline
        // is checked.
        int shown = FullScreenAd.shownCount;
        radioAt(grid, 2).performClick();
        assertEquals(shown, FullScreenAd.shownCount);

        // Both flags are needed; a new activity is then built with them already stored.
        app.getSharedPreferences(PrefKeys.PREFS_NAME, 0).edit()
                .putBoolean(PrefKeys.ADS_ENABLED, true).putBoolean(PrefKeys.ADMOB_ENABLED, true).commit();
        activity = Robolectric.buildActivity(THEMEActivity.class).setup().get();
        idle();
        assertTrue(AdManager.loaded);
        grid = activity.findViewById(R.id.store_grid);
        // The pick of position 2 made earlier is still stored.
        assertTrue(radioAt(grid, 2).isChecked());
        radioAt(grid, 1).performClick();
        assertEquals(prefs.themes.get(1), prefs.getCurrentTheme());
        assertTrue(radioAt(grid, 1).isChecked());
        assertFalse(radioAt(grid, 2).isChecked());
        // A pick made with ads on shows exactly one ad.
        assertEquals(shown + 1, FullScreenAd.shownCount);
        idle();
        // Dismissed: the flag is cleared and a new ad is loaded.
        assertTrue(AdManager.loaded);

        // Going back starts the main screen and finishes this one.
        activity.onBackPressed();
        assertEquals(KeypadMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardUsesThePickedThemeAndHeight() {
        THEMEActivity themes = Robolectric.buildActivity(THEMEActivity.class).setup().get();
        radioAt(themes.findViewById(R.id.store_grid), 1).performClick();
        SETTINGActivity settings = Robolectric.buildActivity(SETTINGActivity.class).setup().get();
        SeekBar portrait = settings.findViewById(R.id.seekBarHeight);
        // setProgress alone does not reach onStopTrackingTouch, where the height is stored, so the
        // listener is called by hand.
        portrait.setProgress(6);
        shadowOf(portrait).getOnSeekBarChangeListener().onStopTrackingTouch(portrait);

        // Starts the keyboard service for a plain text field.
        KeyboardTest keys = new KeyboardTest();
        keys.start(EditorInfo.TYPE_CLASS_TEXT, 0);
        KeypadLatinKeyboardView view = keys.kb.getWindow().findViewById(R.id.keyboard);
        assertEquals(new HeightPrefs(app).getPortraitHeight(), view.getKeyboard().getHeight());
        // Theme 1 is expected to paint both the keys and the emoji panel with this color.
        int dark = Color.parseColor("#212121");
        assertEquals(dark, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) keys.kb.getWindow().findViewById(R.id.rlemoji).getBackground()).getColor());
    }

    @Test
    public void settingsScreenStoresSwitchesHeightsAndOpensSounds() {
        SETTINGActivity activity = Robolectric.buildActivity(SETTINGActivity.class).setup().get();
        KeyboardPrefs prefs = KeyboardPrefs.getInstance(app);
        HeightPrefs heights = new HeightPrefs(app);
        // The portrait base is a third of the screen height.
        int base = app.getResources().getDisplayMetrics().heightPixels / 3;
        // First run stores the unadjusted base.
        assertEquals(base, heights.getPortraitHeight());

        ((SwitchCompat) activity.findViewById(R.id.sc_vibrate)).setChecked(true);
        ((SwitchCompat) activity.findViewById(R.id.sc_autosel)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.sc_insspace)).setChecked(false);
        ((SwitchCompat) activity.findViewById(R.id.sc_revert)).setChecked(false);
        assertTrue(prefs.isVibrateEnabled());
        assertFalse(prefs.isAutoSelectEnabled() || prefs.isInsertSpaceEnabled() || prefs.isRevertEnabled());

        View soundIcon = activity.findViewById(R.id.ivsetsound);
        // With sound on, the sound icon opens the sound list.
        soundIcon.performClick();
        assertEquals(SOUNDActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((SwitchCompat) activity.findViewById(R.id.sc_sound)).setChecked(false);
        assertFalse(prefs.isSoundEnabled());
        // Turning sound off also hides the icon that opens the sound list.
        assertEquals(View.GONE, soundIcon.getVisibility());

        SeekBar portrait = activity.findViewById(R.id.seekBarHeight);
        portrait.setProgress(10);
        shadowOf(portrait).getOnSeekBarChangeListener().onStopTrackingTouch(portrait);
        // The asserted points fit a 10 dp step around progress 2: progress 0 gives −20 dp, 2 gives
        // the base and 10 gives +80 dp, since (10 − 2) × 10 = 80.
        assertEquals(base + AppConfig.dpToPx(app, 80), heights.getPortraitHeight());
        assertEquals(10, heights.getPortraitProgress());
        SeekBar land = activity.findViewById(R.id.seekBarLandHeight);
        land.setProgress(0);
        shadowOf(land).getOnSeekBarChangeListener().onStopTrackingTouch(land);
        // The landscape base is half the portrait width, and progress 0 takes 20 dp off it.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2 - AppConfig.dpToPx(app, 20),
                heights.getLandscapeHeight());

        // Reopened, the screen shows what was stored.
        SETTINGActivity again = Robolectric.buildActivity(SETTINGActivity.class).setup().get();
        assertEquals(10, ((SeekBar) again.findViewById(R.id.seekBarHeight)).getProgress());
        assertTrue(((SwitchCompat) again.findViewById(R.id.sc_vibrate)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.ivsetsound).getVisibility());

        again.onBackPressed();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(KeypadMainActivity.class.getName(), back.getComponent().getClassName());
        // Going back clears the task, so the main screen is not stacked on an old copy.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Held sideways, the screen keeps the same bases.
        int shortSide = app.getResources().getDisplayMetrics().widthPixels;
        RuntimeEnvironment.setQualifiers("+land");
        SETTINGActivity side = Robolectric.buildActivity(SETTINGActivity.class).setup().get();
        for (int id : new int[] {R.id.seekBarHeight, R.id.seekBarLandHeight}) {
            SeekBar bar = side.findViewById(id);
            bar.setProgress(2);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        }
        // Progress 2 stores the bases unchanged, and the landscape base still comes from the
        // portrait short side.
        assertEquals(base, heights.getPortraitHeight());
        assertEquals(shortSide / 2, heights.getLandscapeHeight());
    }

    @Test
    public void mainScreenOpensThemesSettingsAndSoundsByMode() {
        KeypadMainActivity activity = Robolectric.buildActivity(KeypadMainActivity.class).setup().get();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof ThemeSelectFragment);
        // Position 2 is the "light" theme.
        radioAt(shown.getView().findViewById(R.id.store_grid), 2).performClick();
        assertEquals("light", KeyboardPrefs.getInstance(app).getCurrentTheme());

        activity.findViewById(R.id.btn_settings).performClick();
        idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof SettingsFragment);
        // The themes' keyboard watch went with their view.
        KeypadMainActivity.isKeyboardVisible = true;
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(KeypadMainActivity.isKeyboardVisible);
        ((SwitchCompat) shown.getView().findViewById(R.id.sc_revert)).setChecked(false);
        assertFalse(KeyboardPrefs.getInstance(app).isRevertEnabled());
        SeekBar portrait = shown.getView().findViewById(R.id.seekBarHeight);
        portrait.setProgress(0);
        shadowOf(portrait).getOnSeekBarChangeListener().onStopTrackingTouch(portrait);
        // Progress 0 on the main screen's settings gives the same base − 20 dp as the settings
        // activity.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels / 3 - AppConfig.dpToPx(app, 20),
                new HeightPrefs(app).getPortraitHeight());

        shown.getView().findViewById(R.id.ivsetsound).performClick();
        assertEquals(SOUNDActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Created again (turned, or opened from the home screen), the main screen shows the
        // settings that the sound list was opened from and opens nothing.
        KeypadMainActivity again = Robolectric.buildActivity(KeypadMainActivity.class).setup().get();
        idle();
        // Nothing is started on recreation, and the settings fragment is shown.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
    }

    @Test
    public void soundScreenPreviewsAndStoresTheKeySound() {
        SOUNDActivity activity = Robolectric.buildActivity(SOUNDActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sound_list);
        SharedPreferences settings = app.getSharedPreferences("SETTINGS", 0);
        View row0 = list.getAdapter().getView(0, null, list);
        // Row 0 has no preview icon.
        assertEquals(View.GONE, row0.findViewById(R.id.ivplay).getVisibility());
        View row2 = list.getAdapter().getView(2, null, list);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each player's shadow in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source is reported as 50 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        row2.findViewById(R.id.ivplay).performClick();
        row2.findViewById(R.id.ivplay).performClick();
        // A second preview click ends the first player and starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        row2.findViewById(R.id.ivsel).performClick();
        assertEquals(2, settings.getInt("selpos", 0));
        // Selecting row 2 stores its position and the pop sound resource in "SETTINGS".
        assertEquals(R.raw.pop, settings.getInt("soundRes", 0));
        // A freshly built row 2 now shows the checked drawable.
        assertEquals(R.drawable.cb_checked,
                shadowOf(list.getAdapter().getView(2, null, list).findViewById(R.id.ivsel).getBackground()).getCreatedFromResId());
    }
}
