/*
 * Shows a static privacy-policy layout.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.app.Activity;
import android.os.Bundle;

/** Shows the privacy policy text. */
public class KeypadPrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
