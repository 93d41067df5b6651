/*
 * Supplies EmojiPanel with the emoji-art layout ids and with the arts from AppConfig.emojiArtCache
 * as its items.
 */
package r2;

import android.content.Context;
import android.widget.RelativeLayout;

import c3.EmojiPanel;
import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's emoji-art panel: the emoji panel over the arts of AppConfig.emojiArtCache, in
 * order.
 */
public class EmojiArtPanel extends EmojiPanel {

    public EmojiArtPanel(Context context, RelativeLayout parent) {
        super(context, parent, R.layout.emojiart_panel, R.id.emojiarts_grid, R.layout.emojiart_item);
    }

    @Override
    protected List<String> items() {
        // A fresh list on each call, with entries in the cache's index order, so the panel never
        // holds the shared cache itself.
        ArrayList<String> arts = new ArrayList<String>();
        for (int i = 0; i < AppConfig.emojiArtCache.size(); i++) {
            arts.add(AppConfig.emojiArtCache.get(i));
        }
        return arts;
    }
}
