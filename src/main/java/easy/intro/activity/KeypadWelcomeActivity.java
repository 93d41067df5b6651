package easy.intro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.prefs.PrefKeys;
import easy.freekeyboard.gujaratikeyboard.KeypadSetKeypadKeyBoardActivityGreen;
import easy.freekeyboard.gujaratikeyboard.R;

/**
 * Shown while flagTutorial is unset. Its button sets the flag, so the splash skips this screen
 * from then on, and opens the keyboard set-up screen.
 */
public class KeypadWelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE).edit().putBoolean("flagTutorial", true).apply();
                startActivity(new Intent(KeypadWelcomeActivity.this, KeypadSetKeypadKeyBoardActivityGreen.class));
                finish();
            }
        });
    }
}
