/*
 * Wraps the KEYBOARD_HEIGHT preferences with a getter and setter per key; each setter writes with
 * apply.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keyboard heights in px for portrait and landscape (-1 while unset) and the seek bar step
 * each was picked with.
 */
public class HeightPrefs {

    private final SharedPreferences prefs;

    public HeightPrefs(Context context) {
        prefs = context.getSharedPreferences("KEYBOARD_HEIGHT", Context.MODE_PRIVATE);
    }

    public int getPortraitHeight() {
        // -1 means no height is stored yet, so callers must check for it before using the value as
        // a size.
        return prefs.getInt("portrait_height", -1);
    }

    public void setPortraitHeight(int height) {
        // apply returns at once and writes in the background; a get right after still sees the new
        // value.
        prefs.edit().putInt("portrait_height", height).apply();
    }

    public int getLandscapeHeight() {
        return prefs.getInt("landscape_height", -1);
    }

    public void setLandscapeHeight(int height) {
        prefs.edit().putInt("landscape_height", height).apply();
    }

    public int getPortraitProgress() {
        // The seek bar step defaults to 2 when none has been saved.
        return prefs.getInt("portrait_progress", 2);
    }

    public void setPortraitProgress(int progress) {
        prefs.edit().putInt("portrait_progress", progress).apply();
    }

    public int getLandscapeProgress() {
        return prefs.getInt("landscape_progress", 2);
    }

    public void setLandscapeProgress(int progress) {
        prefs.edit().putInt("landscape_progress", progress).apply();
    }
}
