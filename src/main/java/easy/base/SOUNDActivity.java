/*
 * Builds a fixed list of four SoundItem rows and hands it to SoundListAdapter for the sound_list
 * ListView.
 */
package easy.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import app.ui.SoundItem;
import app.ui.SoundListAdapter;
import easy.freekeyboard.gujaratikeyboard.R;

/**
 * The key-sound list. Row 0 is the system click.
 */
public class SOUNDActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        ArrayList<SoundItem> sounds = new ArrayList<>();
        // Uses 0 in place of a raw resource id, since no Android resource has id 0; the other rows
        // carry R.raw ids.
        sounds.add(new SoundItem("Default click", 0));
        sounds.add(new SoundItem("Tick", R.raw.tick));
        sounds.add(new SoundItem("Pop", R.raw.pop));
        sounds.add(new SoundItem("Beep", R.raw.beep));
        ListView list = findViewById(R.id.sound_list);
        list.setAdapter(new SoundListAdapter(this, sounds));
    }
}
