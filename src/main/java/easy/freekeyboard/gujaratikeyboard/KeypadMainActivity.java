/*
 * Holds a container whose content follows the static KeyboardState.mode: 6 shows SettingsFragment
 * and 5 launches SOUNDActivity. Any other value shows ThemeSelectFragment. The two buttons set the
 * mode and then call openScreen, and onCreate calls it once so the first screen matches the mode
 * set before launch.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.SettingsFragment;
import app.ui.ThemeSelectFragment;
import easy.base.SOUNDActivity;

/**
 * The main screen: shows the themes or the settings, or opens the key sounds, by
 * KeyboardState.mode.
 */
public class KeypadMainActivity extends FragmentActivity {

    /**
     * Set to the newest instance on each onCreate and never cleared here.
     */
    public static KeypadMainActivity instance;
    public static boolean isKeyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keypad_main);
        instance = this;
        findViewById(R.id.btn_themes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardState.mode = 0;
                openScreen();
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardState.mode = 6;
                openScreen();
            }
        });
        // Uses whatever mode other screens left set, for example 0 after the sticker store's back
        // button.
        openScreen();
    }

    /**
     * For mode 5 no fragment is swapped, so the current one stays under the sound screen. replace
     * drops any fragment already in main_container.
     */
    public void openScreen() {
        if (KeyboardState.mode == 5) {
            // Opened from the settings, which a main screen created later shows again.
            KeyboardState.mode = 6;
            startActivity(new Intent(this, SOUNDActivity.class));
            return;
        }
        Fragment screen = KeyboardState.mode == 6 ? new SettingsFragment() : new ThemeSelectFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, screen).commit();
    }
}
