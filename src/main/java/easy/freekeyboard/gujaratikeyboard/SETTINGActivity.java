/*
 * Shows the keyboard settings screen. It has five switches and two seek bars, one for portrait
 * keyboard height and one for landscape. Each switch writes its boolean to the KeyboardPrefs
 * singleton as soon as it is toggled. Each seek bar stores a height in pixels and its step through
 * HeightPrefs when the user releases it. The seek bar listeners work from two base heights that
 * onCreate computes from the screen size, so they rely on onCreate having run first.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import easy.base.SOUNDActivity;

public class SETTINGActivity extends AppCompatActivity {
    /**
     * Settings singleton that every switch listener writes to.
     */
    private KeyboardPrefs prefs;
    SwitchCompat vibrateSwitch;
    SwitchCompat autoSelectSwitch;
    SwitchCompat insertSpaceSwitch;
    SwitchCompat revertSwitch;
    SwitchCompat soundSwitch;
    ImageView soundIcon;
    public Context context;
    /**
     * Base keyboard heights in pixels, set in onCreate from the display size and used by the seek
     * bar listeners as the step 2 value.
     */
    int portraitHeightPx=0;
    int landscapeHeightPx=0;
    SeekBar heightSeekBar;
    SeekBar landHeightSeekBar;
    HeightPrefs heightPrefs;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeypadMainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts KeypadMainActivity as the root of a fresh task,
        // so this screen and anything under it are dropped instead of staying on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_e_t_t_i_n_g);
        Window window = getWindow();
        window.addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The seek bar listeners use this field for their dpToPx conversions.
        context = this;
        heightPrefs = new HeightPrefs(SETTINGActivity.this);
        vibrateSwitch = findViewById(R.id.sc_vibrate);
        autoSelectSwitch = findViewById(R.id.sc_autosel);
        insertSpaceSwitch = findViewById(R.id.sc_insspace);
        revertSwitch = findViewById(R.id.sc_revert);
        soundSwitch = findViewById(R.id.sc_sound);
        soundIcon = findViewById(R.id.ivsetsound);

        prefs = KeyboardPrefs.getInstance(this.context);
        // Each switch is given its stored state before its listener is attached, so this initial
        // setChecked does not write the value straight back to the prefs.
        vibrateSwitch.setChecked(prefs.isVibrateEnabled());
        vibrateSwitch.setOnCheckedChangeListener(new VibrateListener());
        insertSpaceSwitch.setChecked(prefs.isInsertSpaceEnabled());
        insertSpaceSwitch.setOnCheckedChangeListener(new InsertSpaceListener());
        autoSelectSwitch.setChecked(prefs.isAutoSelectEnabled());
        autoSelectSwitch.setOnCheckedChangeListener(new AutoSelectListener());
        revertSwitch.setChecked(prefs.isRevertEnabled());
        revertSwitch.setOnCheckedChangeListener(new RevertListener());
        soundSwitch.setChecked(prefs.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new SoundListener());
        // The icon that opens the sound screen is shown only while sound is on; SoundListener
        // keeps it in step with later toggles.
        soundIcon.setVisibility(prefs.isSoundEnabled() ? View.VISIBLE : View.GONE);

        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SETTINGActivity.this, SOUNDActivity.class);
                startActivity(intent);
            }
        });
        // The long side gives the portrait base and the short side the landscape base, whichever
        // way the screen is held when it opens.
        Display display = ((WindowManager) context.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        portraitHeightPx  = Math.max(metrics.heightPixels, metrics.widthPixels);
        // Portrait base is a third of the long side, e.g. 2400 px gives 800 px.
        portraitHeightPx  = portraitHeightPx/3;
        landscapeHeightPx = Math.min(metrics.heightPixels, metrics.widthPixels);
        // Landscape base is half the short side, e.g. 1080 px gives 540 px.
        landscapeHeightPx = landscapeHeightPx/2;
        // portrait keyboard height
        heightSeekBar = findViewById(R.id.seekBarHeight);
        heightSeekBar.setMax(10);
        // -1 means no portrait height has been stored yet. The base height is then saved and the
        // bar starts at step 2, the step that maps to the base.
        if(heightPrefs.getPortraitHeight()==-1){
            heightPrefs.setPortraitHeight(portraitHeightPx);
            heightSeekBar.setProgress(2);
        }else {
            heightSeekBar.setProgress(heightPrefs.getPortraitProgress());
        }
        heightSeekBar.setOnSeekBarChangeListener(new HeightSeekListener());


        // landscape keyboard height
        landHeightSeekBar = findViewById(R.id.seekBarLandHeight);
        // Seven steps (0 to 6) for landscape, against eleven for portrait, so landscape can grow
        // by at most 40 dp.
        landHeightSeekBar.setMax(6);
        // As with portrait, -1 means nothing has been stored, so the base is saved and the bar is
        // placed on the neutral step 2.
        if(heightPrefs.getLandscapeHeight()==-1){
            heightPrefs.setLandscapeHeight(landscapeHeightPx);
            landHeightSeekBar.setProgress(2);
        }else{
            landHeightSeekBar.setProgress(heightPrefs.getLandscapeProgress());
        }
        landHeightSeekBar.setOnSeekBarChangeListener(new LandHeightSeekListener());

    }


    class VibrateListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            prefs.setVibrateEnabled(b);
        }
    }

    class InsertSpaceListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            prefs.setInsertSpaceEnabled(b);
        }
    }

    class AutoSelectListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            prefs.setAutoSelectEnabled(b);
        }
    }

    class RevertListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            prefs.setRevertEnabled(b);
        }
    }
    class SoundListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            prefs.setSoundEnabled(b);
            // Hides or shows the sound settings icon together with the switch, matching the state
            // onCreate set.
            soundIcon.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
    //keyboard height listener
    class HeightSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Step p gives the base plus (p - 2) × 10 dp, from -20 dp at step 0 up to +80 dp at
            // step 10. For example, with a 800 px base, step 5 stores 800 + dpToPx(30). The step
            // itself is stored too, so onCreate can put the bar back in the same place.
            int progress = seekBar.getProgress();
            switch (progress){
                case 0:
                    heightPrefs.setPortraitHeight(portraitHeightPx- AppConfig.dpToPx(context,20));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 1:
                    heightPrefs.setPortraitHeight(portraitHeightPx- AppConfig.dpToPx(context,10));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 2:
                    heightPrefs.setPortraitHeight(portraitHeightPx);
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 3:
                    heightPrefs.setPortraitHeight(portraitHeightPx+AppConfig.dpToPx(context,10));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 4:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,20));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 5:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,30));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 6:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,40));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 7:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,50));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 8:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,60));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 9:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,70));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                case 10:
                    heightPrefs.setPortraitHeight(portraitHeightPx+ AppConfig.dpToPx(context,80));
                    heightPrefs.setPortraitProgress(progress);
                    break;
                default:
                    heightPrefs.setPortraitHeight(portraitHeightPx);
                    heightPrefs.setPortraitProgress(progress);
                    break;
            }
        }
    }
    class LandHeightSeekListener implements SeekBar.OnSeekBarChangeListener{
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reads the landscape bar field rather than the parameter. The result is the same,
            // because this listener is registered only on that bar.
            int progress = landHeightSeekBar.getProgress();
            // Same mapping as portrait, base + (p - 2) × 10 dp, ranging from -20 dp to +40 dp over
            // the bar's 0 to 6 range.
            switch (progress){
                case 0:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx- AppConfig.dpToPx(context,20));
                    break;
                case 1:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx- AppConfig.dpToPx(context,10));
                    break;
                case 2:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx);
                    break;
                case 3:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx+AppConfig.dpToPx(context,10));
                    break;
                case 4:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx+ AppConfig.dpToPx(context,20));
                    break;
                case 5:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx+ AppConfig.dpToPx(context,30));
                    break;
                case 6:
                    heightPrefs.setLandscapeHeight(landscapeHeightPx+ AppConfig.dpToPx(context,40));
                    break;

            }
            // The step is saved after the switch, so it is stored for every value the bar reports.
            heightPrefs.setLandscapeProgress(progress);
        }
    }
}
