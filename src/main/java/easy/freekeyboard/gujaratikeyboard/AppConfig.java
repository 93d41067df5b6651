package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide state: where downloaded sticker and GIF packs live, the packs and emoji arts the
 * keyboard's panels show, and which store (sticker or gif) was last opened.
 */
public class AppConfig {

    /** "sticker" or "gif": the panel that was opened decides which store opens. */
    public static String storeType = "sticker";

    public static String stickerPath;
    public static String gifPath;
    public static String stickerIconPath;
    public static String gifIconPath;

    /** Pack name to the paths of its images. */
    public static HashMap<String, ArrayList<String>> stickerCache = new HashMap<>();
    public static HashMap<String, ArrayList<String>> gifCache = new HashMap<>();

    /** Position to art, in the order of the data file. */
    public static HashMap<Integer, String> emojiArtCache = new HashMap<>();

    /** The sticker or GIF picked last, shared by the keyboard. */
    public static String imagePath;

    /** Apps that take a shared image directly. */
    public static final List<String> shareTargets = Arrays.asList(
            "com.whatsapp", "com.whatsapp.w4b", "org.telegram.messenger",
            "com.facebook.orca", "com.instagram.android", "com.google.android.apps.messaging");

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the pack folders: on external storage when it is mounted, else in the app's files.
     */
    public static void initStorage(Context context, String state, SharedPreferences prefs) {
        File root = Environment.MEDIA_MOUNTED.equals(state) ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        stickerPath = root + "/stickers";
        gifPath = root + "/gifs";
        stickerIconPath = root + "/sticker_icons";
        gifIconPath = root + "/gif_icons";
    }

    public static void loadSticker() {
        stickerCache = readPacks(stickerPath);
    }

    public static void loadGif() {
        gifCache = readPacks(gifPath);
    }

    /** Puts a pack that has just been downloaded and unzipped into its type's cache. */
    public static void addDownloaded(String name, String type) {
        boolean gif = type.equals("gif");
        ArrayList<String> files = readPack(new File(gif ? gifPath : stickerPath, name));
        if (!files.isEmpty()) {
            (gif ? gifCache : stickerCache).put(name, files);
        }
    }

    private static HashMap<String, ArrayList<String>> readPacks(String path) {
        HashMap<String, ArrayList<String>> packs = new HashMap<>();
        File[] folders = path == null ? null : new File(path).listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                ArrayList<String> files = readPack(folder);
                if (!files.isEmpty()) {
                    packs.put(folder.getName(), files);
                }
            }
        }
        return packs;
    }

    private static ArrayList<String> readPack(File folder) {
        ArrayList<String> files = new ArrayList<>();
        File[] images = folder.listFiles(File::isFile);
        if (images != null) {
            Arrays.sort(images);
            for (File image : images) {
                files.add(image.getAbsolutePath());
            }
        }
        return files;
    }

    /** Reads assets/emojiart.txt, whose arts are separated by lines holding only "%%". */
    public static void loadEmojiArt(Context context) {
        HashMap<Integer, String> arts = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("emojiart.txt"), StandardCharsets.UTF_8))) {
            StringBuilder art = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.equals("%%")) {
                    arts.put(arts.size(), art.toString());
                    art.setLength(0);
                } else {
                    art.append(art.length() > 0 ? "\n" : "").append(line);
                }
            }
            if (art.length() > 0) {
                arts.put(arts.size(), art.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        emojiArtCache = arts;
    }
}
