package r2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.view.inputmethod.InputConnection;

import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;

/**
 * The keyboard's emoji-art panel: the arts of AppConfig.emojiArtCache in order; a tap commits one.
 */
public class EmojiArtPanel {

    private final Context context;
    private final RelativeLayout parent;
    private View view;
    private GridView grid;
    private InputConnection inputConnection;
    private boolean loadOnShow;

    public EmojiArtPanel(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.emojiart_panel, parent, false);
        grid = (GridView) view.findViewById(R.id.emojiarts_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                inputConnection.commitText((String) adapterView.getItemAtPosition(position), 1);
            }
        });
        load();
    }

    private void load() {
        ArrayList<String> arts = new ArrayList<String>();
        for (int i = 0; i < AppConfig.emojiArtCache.size(); i++) {
            arts.add(AppConfig.emojiArtCache.get(i));
        }
        grid.setAdapter(new ArrayAdapter<String>(context, R.layout.emojiart_item, arts));
    }

    public void setLoadOnShow(boolean loadOnShow) {
        this.loadOnShow = loadOnShow;
    }

    public View getView() {
        if (loadOnShow) {
            load();
        }
        return view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
