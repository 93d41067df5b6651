package easy.translator.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import easy.freekeyboard.gujaratikeyboard.R;
import easy.freekeyboard.gujaratikeyboard.SpeechInputView;
import easy.freekeyboard.gujaratikeyboard.SpeechResultListener;

/**
 * Speech to text: each result is added to a selectable text, to be copied where it is needed.
 */
public class VoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        final TextView text = findViewById(R.id.voice_text);
        ((SpeechInputView) findViewById(R.id.voice_speech)).setSpeechToTextListner(new SpeechResultListener() {
            @Override
            public void onSpeechResult(String result) {
                text.append(result + "\n");
            }
        });
        // the keyboard's speech panel can't ask for the microphone itself; this screen does
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
