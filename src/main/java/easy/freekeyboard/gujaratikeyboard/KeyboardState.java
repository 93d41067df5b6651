package easy.freekeyboard.gujaratikeyboard;

/**
 * Which screen the main screen opens: 0 themes, 5 key sounds, 6 settings.
 */
public class KeyboardState {
    public static int mode = 0;
}
