/*
 * The constructor parses the xml through Keyboard, then scales every key's y and height by the
 * ratio of the wanted height to the parsed one. getHeight returns the wanted height.
 * applyImeOptions labels the enter key from the editor's options.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard from xml whose rows are scaled to fill the given height.
 */
public class KeyboardLayout extends Keyboard {

    private final int height;

    public KeyboardLayout(Context context, int xmlLayoutResId, int height) {
        super(context, xmlLayoutResId);
        // For example, a 200 px layout asked to be 300 gives a scale of 1.5, so a key at y 50 and
        // 40 high moves to 75 and becomes 60 high. The x and width values stay as parsed.
        float scale = (float) height / super.getHeight();
        for (Key key : getKeys()) {
            key.y = Math.round(key.y * scale);
            key.height = Math.round(key.height * scale);
        }
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Labels the enter key for the editor's action; without one it shows its icon.
     */
    public void applyImeOptions(Resources res, int options) {
        CharSequence label;
        // Masking in IME_FLAG_NO_ENTER_ACTION makes any editor with that flag miss every case and
        // get the icon.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = res.getText(R.string.label_search_key);
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = res.getText(R.string.label_send_key);
                break;
            case EditorInfo.IME_ACTION_DONE:
                label = res.getText(R.string.label_done_key);
                break;
            default:
                label = null;
                break;
        }
        for (Key key : getKeys()) {
            // Code 10 is the newline character, which the enter key sends.
            if (key.codes[0] == 10) {
                key.label = label;
            }
        }
    }
}
