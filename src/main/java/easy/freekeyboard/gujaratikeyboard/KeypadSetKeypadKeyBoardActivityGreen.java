package easy.freekeyboard.gujaratikeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard set-up: enable the keyboard in the system settings, then pick it as the input method.
 * Whenever the screen gets the focus back and this keyboard is the default, Main_Start opens.
 */
public class KeypadSetKeypadKeyBoardActivityGreen extends Activity {

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_keyboard);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        findViewById(R.id.enable_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });
        findViewById(R.id.select_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.showInputMethodPicker();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && KeypadSplashActivity.isDefaultInputMethod(this, inputMethodManager)) {
            startActivity(new Intent(this, Main_Start.class));
            finish();
        }
    }
}
