package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A keyboard theme: the asset folder themes/NAME/ with its key images and theme.properties,
 * which gives the colours as hex without '#'.
 */
public class Theme {

    private final String name;
    private final Properties colors = new Properties();

    public Theme(Context context, String name) {
        this.name = name;
        try (InputStream in = context.getAssets().open(getFolder() + "theme.properties")) {
            colors.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getFolder() {
        return "themes/" + name + "/";
    }

    public String getBackgroundColor() {
        return colors.getProperty("background", "263238");
    }

    public String getSeparatorColor() {
        return colors.getProperty("separator", "90A4AE");
    }

    public String getIconColor() {
        return colors.getProperty("icon", "FFFFFF");
    }
}
