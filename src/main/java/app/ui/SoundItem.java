/*
 * An immutable pair of a sound's displayed title and its raw resource id.
 */
package app.ui;

public class SoundItem {
    public final String title;
    public final int soundResId;

    public SoundItem(String title, int soundResId) {
        this.title = title;
        this.soundResId = soundResId;
    }
}
