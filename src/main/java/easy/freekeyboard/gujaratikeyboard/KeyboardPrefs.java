/*
 * A per-application singleton. getInstance builds it from the application context, reads the
 * sorted theme folder names once and points the static settings field at the SETTINGS preferences.
 * Each getter reads settings with its own default, and each setter writes with apply. The theme is
 * stored by name, so setCurrentTheme takes an index into themes.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The keyboard's settings, kept in the "SETTINGS" preferences: the theme, the five switches of
 * the settings screen, the learned-words data version and the user id sent with uploads.
 */
public class KeyboardPrefs {

    private static KeyboardPrefs instance;

    /**
     * Static and reassigned by each new instance, so code that reads it directly must run after
     * getInstance.
     */
    public static SharedPreferences settings;

    /** The theme folder names under assets/themes, sorted. */
    public List<String> themes = new ArrayList<>();

    private final Context context;

    private KeyboardPrefs(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        try {
            // The TreeSet drops duplicate folder names and keeps them sorted; for example,
            // "dark/bg.png" and "dark" both yield "dark".
            TreeSet<String> names = new TreeSet<>();
            for (String name : context.getAssets().list("themes")) {
                // Some asset managers list the files inside the folders too.
                names.add(name.split("/")[0]);
            }
            themes.addAll(names);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static KeyboardPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Also rebuilds when given a different application context, which rereads the themes.
        if (instance == null || instance.context != app) {
            instance = new KeyboardPrefs(app);
        }
        return instance;
    }

    public String getCurrentTheme() {
        // With no stored theme, the first sorted name is used, or an empty string when there are
        // no themes.
        return settings.getString("theme", themes.isEmpty() ? "" : themes.get(0));
    }

    public void setCurrentTheme(int index) {
        // index must lie within themes, or get throws IndexOutOfBoundsException.
        settings.edit().putString("theme", themes.get(index)).apply();
    }

    public Theme getTheme() {
        return new Theme(context, getCurrentTheme());
    }

    public boolean isVibrateEnabled() {
        return settings.getBoolean("vibrate", false);
    }

    public void setVibrateEnabled(boolean enabled) {
        settings.edit().putBoolean("vibrate", enabled).apply();
    }

    public boolean isInsertSpaceEnabled() {
        return settings.getBoolean("insert_space", true);
    }

    public void setInsertSpaceEnabled(boolean enabled) {
        settings.edit().putBoolean("insert_space", enabled).apply();
    }

    public boolean isAutoSelectEnabled() {
        return settings.getBoolean("auto_select", true);
    }

    public void setAutoSelectEnabled(boolean enabled) {
        settings.edit().putBoolean("auto_select", enabled).apply();
    }

    public boolean isRevertEnabled() {
        return settings.getBoolean("revert", true);
    }

    public void setRevertEnabled(boolean enabled) {
        settings.edit().putBoolean("revert", enabled).apply();
    }

    public boolean isSoundEnabled() {
        return settings.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        settings.edit().putBoolean("sound", enabled).apply();
    }

    public boolean isOnlineEnabled() {
        // No setter is defined here, so this reads true unless the key is already stored.
        return settings.getBoolean("online", true);
    }

    public String getDataVersion() {
        return settings.getString("data_version", "0");
    }

    public void setDataVersion(String version) {
        settings.edit().putString("data_version", version).apply();
    }

    public String getUserId() {
        String id = settings.getString("user_id", null);
        // The id is created on the first request and then kept, so every later call returns the
        // same one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
