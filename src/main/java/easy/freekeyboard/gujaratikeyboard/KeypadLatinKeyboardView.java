/*
 * Draws the keyboard with a shift lock and with icons set per key code; each icon setter finds the
 * keys of the current keyboard by their first code, swaps the icon and redraws. The background
 * colour comes from a Theme's hex value. reset and closeIfOpen pass straight to the inherited
 * closing and handleBack.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

/**
 * The keyboard view: the shift lock, the theme's background and the icons of the special keys.
 */
public class KeypadLatinKeyboardView extends BaseKeyboardView {

    /**
     * Kept here because setShifted only sets the shift state, and locked is a separate flag that
     * isShiftLocked reports.
     */
    private boolean shiftLocked;

    public KeypadLatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShiftLocked(boolean locked) {
        shiftLocked = locked;
        setShifted(locked);
    }

    public boolean isShiftLocked() {
        return shiftLocked;
    }

    public void setBackSpaceIcon(Drawable icon) {
        setKeyIcon(Keyboard.KEYCODE_DELETE, icon);
    }

    public void setSymbolsIcon(Drawable icon) {
        setKeyIcon(Keyboard.KEYCODE_MODE_CHANGE, icon);
    }

    public void setSpaceIcon(Drawable icon) {
        setKeyIcon(32, icon);
    }

    public void setReturnIcon(Drawable icon) {
        setKeyIcon(10, icon);
    }

    public void setLanguageSwitchKeyIcon(Drawable icon) {
        setKeyIcon(-101, icon);
    }

    public void setCapsLockIcon(Drawable icon) {
        setKeyIcon(Keyboard.KEYCODE_SHIFT, icon);
    }

    /**
     * Only codes[0] of each key is compared, and every matching key gets the icon. With no
     * keyboard attached nothing changes and nothing is redrawn.
     */
    private void setKeyIcon(int code, Drawable icon) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == code) {
                key.icon = icon;
            }
        }
        // Redraws every key, because changing key.icon alone does not update what is already
        // drawn.
        invalidateAllKeys();
    }

    public void applyTheme(Theme theme) {
        setBackgroundColor(getThemeColor(theme));
    }

    /**
     * Puts '#' in front of the theme's six-digit hex, so "263238" becomes "#263238".
     * Color.parseColor throws IllegalArgumentException if the text is not a valid colour.
     */
    public int getThemeColor(Theme theme) {
        return Color.parseColor("#" + theme.getBackgroundColor());
    }

    public void reset() {
        closing();
    }

    public boolean closeIfOpen() {
        return handleBack();
    }
}
