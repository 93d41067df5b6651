/*
 * Builds the keyboard settings screen, where five switches mirror boolean preferences in a
 * KeyboardPrefs instance and two seek bars choose the keyboard height for portrait and landscape.
 * onCreateView loads each switch's saved state before attaching its listener, and each listener
 * then writes its new value straight through. Base heights come from the display size and are kept
 * in fields. The seek bar listeners later shift these bases by whole 10 dp steps and store the
 * result in HeightPrefs together with the chosen level. Tapping the sound icon sets a shared mode
 * value and asks the main activity to open a screen.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.HeightPrefs;
import easy.freekeyboard.gujaratikeyboard.KeyboardPrefs;
import easy.freekeyboard.gujaratikeyboard.KeyboardState;
import easy.freekeyboard.gujaratikeyboard.KeypadMainActivity;
import easy.freekeyboard.gujaratikeyboard.R;

public class SettingsFragment extends BaseKeyboardFragment {

    /**
     * Assigned in onCreateView; null until then. The seek bar listeners read it for dp
     * conversion.
     */
    public Context context;

    ImageView soundIcon;
    /**
     * Created in onCreateView from the activity. It holds saved heights in pixels and the seek bar
     * levels, and a height read back as -1 means none has been saved.
     */
    HeightPrefs heightStore;
    SwitchCompat vibrateSwitch;
    SwitchCompat autoSelectSwitch;
    SwitchCompat insertSpaceSwitch;
    SwitchCompat revertSwitch;
    SwitchCompat soundSwitch;
    /**
     * Obtained through KeyboardPrefs.getInstance in onCreateView. The switch listeners reach it
     * through getThemeManager.
     */
    private KeyboardPrefs themeManager;
    /**
     * Base heights in pixels, recomputed from the current display on every onCreateView. Every
     * stored height other than level 2 is an offset from these.
     */
    int portraitHeight = 0;
    int landscapeHeight = 0;
    SeekBar portraitSeekBar;
    SeekBar landscapeSeekBar;

    /**
     * Static accessor that the inner switch listeners use to read the outer fragment's private
     * themeManager field.
     */
    static KeyboardPrefs getThemeManager(SettingsFragment fragment) {
        return fragment.themeManager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_frg, container, false);
        FragmentActivity activity = getActivity();
        // getActivity is null while the fragment is detached, and the display lookup below calls a
        // method on this value, so it must be attached here.
        context = activity;
        heightStore = new HeightPrefs(activity);
        vibrateSwitch = view.findViewById(R.id.sc_vibrate);
        autoSelectSwitch = view.findViewById(R.id.sc_autosel);
        insertSpaceSwitch = view.findViewById(R.id.sc_insspace);
        revertSwitch = view.findViewById(R.id.sc_revert);
        soundSwitch = view.findViewById(R.id.sc_sound);
        soundIcon = view.findViewById(R.id.ivsetsound);
        themeManager = KeyboardPrefs.getInstance(context);
        // Each switch gets its saved state before its listener is attached, so this initial
        // setChecked does not write back to KeyboardPrefs.
        vibrateSwitch.setChecked(themeManager.isVibrateEnabled());
        vibrateSwitch.setOnCheckedChangeListener(new VibrateListener());
        insertSpaceSwitch.setChecked(themeManager.isInsertSpaceEnabled());
        insertSpaceSwitch.setOnCheckedChangeListener(new InsertSpaceListener());
        autoSelectSwitch.setChecked(themeManager.isAutoSelectEnabled());
        autoSelectSwitch.setOnCheckedChangeListener(new AutoSelectListener());
        revertSwitch.setChecked(themeManager.isRevertEnabled());
        revertSwitch.setOnCheckedChangeListener(new RevertListener());
        soundSwitch.setChecked(themeManager.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new SoundListener());
        // The sound icon is shown only while sound is on. SoundListener keeps it in step after
        // this.
        if (themeManager.isSoundEnabled()) {
            soundIcon.setVisibility(View.VISIBLE);
        } else {
            soundIcon.setVisibility(View.GONE);
        }
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static mode is written before openScreen runs. KeypadMainActivity.instance
                // is read from a static field and must be non-null when the icon is tapped.
                KeyboardState.mode = 5;
                KeypadMainActivity.instance.openScreen();
            }
        });
        // Pixel size of the default display. The max and min taken below give the same bases
        // whichever way the device is held.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Example: a 1080 x 2340 px display, held either way, gives portraitHeight 780 and
        // landscapeHeight 540. Integer division drops any remainder.
        portraitHeight = (Math.max(metrics.heightPixels, metrics.widthPixels) / 3);
        landscapeHeight = (Math.min(metrics.heightPixels, metrics.widthPixels) / 2);
        portraitSeekBar = view.findViewById(R.id.seekBarHeight);
        // Portrait levels run 0 to 10. Level 2 is the base height, and each level moves it by 10
        // dp, from -20 dp at level 0 to +80 dp at level 10.
        portraitSeekBar.setMax(10);
        // -1 means no height has been saved. On that first run the unadjusted base is stored while
        // the bar shows level 2, which matches it, and no level is saved.
        if (heightStore.getPortraitHeight() == -1) {
            portraitSeekBar.setProgress(2);
            heightStore.setPortraitHeight(portraitHeight);
        } else {
            // Only the saved level is restored here. The stored height keeps whatever was computed
            // from an earlier base until the user next releases the bar.
            portraitSeekBar.setProgress(heightStore.getPortraitProgress());
        }
        portraitSeekBar.setOnSeekBarChangeListener(new PortraitHeightListener());
        landscapeSeekBar = view.findViewById(R.id.seekBarLandHeight);
        // Landscape levels run 0 to 6, from -20 dp to +40 dp around the base at level 2.
        landscapeSeekBar.setMax(6);
        // Same first-run rule as portrait: store the base and show level 2 without saving a level.
        if (heightStore.getLandscapeHeight() == -1) {
            heightStore.setLandscapeHeight(landscapeHeight);
            landscapeSeekBar.setProgress(2);
        } else {
            landscapeSeekBar.setProgress(heightStore.getLandscapeProgress());
        }
        landscapeSeekBar.setOnSeekBarChangeListener(new LandscapeHeightListener());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each switch listener passes its new checked state straight to the matching KeyboardPrefs
     * setter.
     */
    class VibrateListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            SettingsFragment.getThemeManager(SettingsFragment.this).setVibrateEnabled(value);
        }

    }

    class InsertSpaceListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            SettingsFragment.getThemeManager(SettingsFragment.this).setInsertSpaceEnabled(value);
        }

    }

    class AutoSelectListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            SettingsFragment.getThemeManager(SettingsFragment.this).setAutoSelectEnabled(value);
        }

    }

    class RevertListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            SettingsFragment.getThemeManager(SettingsFragment.this).setRevertEnabled(value);
        }

    }

    class SoundListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            // The preference is saved before the icon's visibility follows it.
            SettingsFragment.getThemeManager(SettingsFragment.this).setSoundEnabled(value);
            if (value) {
                soundIcon.setVisibility(View.VISIBLE);
            } else {
                soundIcon.setVisibility(View.GONE);
            }
        }

    }

    class PortraitHeightListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the value at release is stored. onProgressChanged is empty, so dragging alone
            // saves nothing.
            int progress = seekBar.getProgress();
            // Example: on a 1080 x 2340 px display, if dpToPx(context, 30f) returns 90, level 5
            // stores 780 + 90 = 870 px. Level 2 has no case of its own and lands in default.
            switch (progress) {
                case 0:
                    heightStore.setPortraitHeight(portraitHeight - AppConfig.dpToPx(context, 20f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 1:
                    heightStore.setPortraitHeight(portraitHeight - AppConfig.dpToPx(context, 10f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 3:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 10f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 4:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 20f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 5:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 30f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 6:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 40f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 7:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 50f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 8:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 60f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 9:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 70f));
                    heightStore.setPortraitProgress(progress);
                    break;
                case 10:
                    heightStore.setPortraitHeight(portraitHeight + AppConfig.dpToPx(context, 80f));
                    heightStore.setPortraitProgress(progress);
                    break;
                // Within the 0 to 10 range, only level 2 reaches here. It stores the unadjusted
                // base.
                default:
                    heightStore.setPortraitHeight(portraitHeight);
                    heightStore.setPortraitProgress(progress);
                    break;
            }
        }
    }

    class LandscapeHeightListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reads landscapeSeekBar rather than the seekBar argument. This listener is attached
            // only to that bar, so both refer to the same view.
            int progress = landscapeSeekBar.getProgress();
            // Example: with a base of 540 px, if dpToPx(context, 20f) returns 60, level 0 stores
            // 480 px.
            switch (progress) {
                case 0:
                    heightStore.setLandscapeHeight(landscapeHeight - AppConfig.dpToPx(context, 20f));
                    break;
                case 1:
                    heightStore.setLandscapeHeight(landscapeHeight - AppConfig.dpToPx(context, 10f));
                    break;
                case 2:
                    heightStore.setLandscapeHeight(landscapeHeight);
                    break;
                case 3:
                    heightStore.setLandscapeHeight(landscapeHeight + AppConfig.dpToPx(context, 10f));
                    break;
                case 4:
                    heightStore.setLandscapeHeight(landscapeHeight + AppConfig.dpToPx(context, 20f));
                    break;
                case 5:
                    heightStore.setLandscapeHeight(landscapeHeight + AppConfig.dpToPx(context, 30f));
                    break;
                case 6:
                    heightStore.setLandscapeHeight(landscapeHeight + AppConfig.dpToPx(context, 40f));
                    break;
                // Not reached for levels 0 to 6. The height would be left unchanged, while the
                // level is still saved below.
                default:
                    break;
            }
            // The portrait listener saves the level inside each case, whereas this one saves it
            // once after the switch.
            heightStore.setLandscapeProgress(progress);
        }

    }
}
