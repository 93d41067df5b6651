package p2;

import android.content.Context;
import android.widget.RelativeLayout;

import q2.StickerPanel;

/**
 * The keyboard's GIF panel: the sticker panel over AppConfig.gifCache, opening the GIF store.
 */
public class GifPanel extends StickerPanel {

    public GifPanel(Context context, RelativeLayout parent) {
        super(context, parent, "gif");
    }
}
