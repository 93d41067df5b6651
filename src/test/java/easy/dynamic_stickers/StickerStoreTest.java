/*
 * Drives the sticker/GIF store screen under Robolectric against StubServer. It covers listing
 * packs not yet downloaded, the offline messages and the download flow: ad first, unzip, cache
 * entry, saved names. It also checks zip entries that would leave the pack folder, a truncated
 * archive, and the back button. setUp resets the shared static caches and ad state so the tests do
 * not depend on their order.
 */
package easy.dynamic_stickers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.FullScreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ads.AdManager;
import app.prefs.PrefKeys;
import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.KeyboardState;
import easy.freekeyboard.gujaratikeyboard.KeypadMainActivity;
import easy.freekeyboard.gujaratikeyboard.R;
import model.StickerItem;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StickerStoreTest {

    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        StubServer.start();
        // Sets AppConfig's sticker and GIF folders from the emulated external storage state.
        AppConfig.initStorage(app, Environment.getExternalStorageState(), prefs);
        // Fresh empty caches, so a pack downloaded by an earlier test does not count as present.
        AppConfig.stickerCache = new HashMap<>();
        AppConfig.gifCache = new HashMap<>();
        AdManager.loaded = false;
        AdManager.interstitialAd = null;
        // Resets the ad state: no ad loaded and the placeholder unit id, so ads stay off unless a
        // test turns them on in prefs.
        AdManager.setAdUnitId("ABC");
    }

    /**
     * Polls up to 300 times, about 6 seconds, running the main looper's pending tasks each round
     * so that network callbacks posted to the UI thread get delivered. The final assert fails the
     * test if the condition never holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    ActivityController<STICKERActivity> store;

    /**
     * storeType picks the list the screen requests. setup runs create, start and resume, and the
     * call returns only after the grid has at least one tile.
     */
    Activity open(String type) throws InterruptedException {
        AppConfig.storeType = type;
        store = Robolectric.buildActivity(STICKERActivity.class).setup();
        Activity a = store.get();
        GridView grid = a.findViewById(R.id.gvonlinestk);
        waitFor(() -> grid.getCount() > 0);
        return a;
    }

    static StickerItem item(Activity a, int i) {
        return (StickerItem) ((GridView) a.findViewById(R.id.gvonlinestk)).getItemAtPosition(i);
    }

    /**
     * Clicks position i with no item view; the id passed is the position.
     */
    static void tap(Activity a, int i) {
        GridView grid = a.findViewById(R.id.gvonlinestk);
        grid.performItemClick(null, i, i);
    }

    @Test
    public void listsPacksNotDownloadedYetForStickersAndGifs() throws Exception {
        // An existing "dogs" folder marks that pack as downloaded, so only "cats" is listed.
        new File(AppConfig.stickerPath, "dogs").mkdirs();
        Activity a = open("sticker");
        assertEquals("Sticker Store", ((TextView) a.findViewById(R.id.textHeader)).getText().toString());
        assertEquals(1, ((GridView) a.findViewById(R.id.gvonlinestk)).getCount());
        assertEquals("https://cdn.example/files/sticker/cats.zip", item(a, 0).thumb);
        assertEquals("https://cdn.example/files/sticker/cats.png", item(a, 0).url);

        // Snapshot taken before opening the GIF store, so only the request threads this screen
        // starts are checked below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Activity g = open("gif");
        assertEquals("Gif Store", ((TextView) g.findViewById(R.id.textHeader)).getText().toString());
        assertEquals(1, ((GridView) g.findViewById(R.id.gvonlinestk)).getCount());
        assertEquals("https://cdn.example/files/gif/waves.png", item(g, 0).url);
        // the list's request threads end with the screen
        List<Thread> dispatchers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Keeps only the Volley NetworkDispatcher threads that were not running before.
        dispatchers.removeIf(t -> before.contains(t) || !(t instanceof NetworkDispatcher));
        assertFalse(dispatchers.isEmpty());
        store.pause().stop().destroy();
        for (Thread t : dispatchers) {
            // Each dispatcher gets up to 2 seconds to finish after the screen is destroyed.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void withoutNetworkAsksToConnect() throws Exception {
        Activity a = open("sticker");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must refuse to download and show the toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(a, 0);
        assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());

        // Also marks network types 0 and 1 as disconnected, which the screen checks when it is
        // created.
        for (int t = 0; t < 2; t++) {
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // A new store screen, so the connection check runs again in onCreate and writes its
        // message to textView1.
        Activity b = Robolectric.buildActivity(STICKERActivity.class).setup().get();
        TextView status = b.findViewById(R.id.textView1);
        assertEquals("Please Connect to Internet", status.getText().toString());
    }

    @Test
    public void tapDownloadsUnzipsRecordsAndShowsLoadedAdFirst() throws Exception {
        // Turns ads on, so the store loads an interstitial that must be shown before the download.
        prefs.edit().putBoolean(PrefKeys.ADS_ENABLED, true).putBoolean(PrefKeys.ADMOB_ENABLED, true).commit();
        Activity a = open("sticker");
        waitFor(() -> AdManager.loaded);
        // Count taken before the tap, so the assert below sees exactly one more shown ad.
        int shown = FullScreenAd.shownCount;
        tap(a, 0);
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown + 1, FullScreenAd.shownCount);
        // The stub's cats archive holds two images, both put in the cache under the pack name.
        assertEquals(2, AppConfig.stickerCache.get("cats").size());
        assertTrue(new File(AppConfig.stickerPath, "cats/1.png").exists());
        assertTrue(new File(AppConfig.stickerIconPath, "cats.png").exists());
        // The downloaded zip is deleted once it has been extracted.
        assertFalse(new File(AppConfig.stickerPath, "cats.zip").exists());
        // Downloaded pack names are saved as a JSON array under "stknm".
        assertEquals("[\"cats\"]", prefs.getString("stknm", ""));
        assertEquals(1, ((GridView) a.findViewById(R.id.gvonlinestk)).getCount());
        // The downloaded pack leaves the grid, and "dogs" moves to the first tile.
        assertEquals("https://cdn.example/files/sticker/dogs.png", item(a, 0).url);
    }

    @Test
    public void zipEntryOutsideFolderIsSkippedAndFailedDownloadKeepsItsTile() throws Exception {
        // Builds its own stub data folder in a temp directory: a gif.json listing the packs "evil"
        // and "cut", with their icons and archives.
        File data = Files.createTempDirectory("store").toFile();
        File gif = new File(data, "cdn/files/gif");
        gif.mkdirs();
        Files.writeString(new File(data, "cdn/files/gif.json").toPath(),
                "{\"Gif\":[{\"Name\":\"evil\",\"url\":\"evil.png\",\"thumb\":\"evil.zip\"},"
                + "{\"Name\":\"cut\",\"url\":\"cut.png\",\"thumb\":\"cut.zip\"}]}");
        Files.write(new File(gif, "evil.png").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(gif, "cut.png").toPath(), new byte[] {1, 2, 3});
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(gif, "cut.zip")))) {
            z.putNextEntry(new ZipEntry("cut/big.gif"));
            // 20000 random bytes hardly compress, so cutting the file to 5000 bytes just below
            // leaves the entry incomplete.
            byte[] noise = new byte[20000];
            new Random(1).nextBytes(noise);
            z.write(noise);
        }
        Files.write(new File(gif, "cut.zip").toPath(), Arrays.copyOf(Files.readAllBytes(new File(gif, "cut.zip").toPath()), 5000));
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(gif, "evil.zip")))) {
            // The first entry's path leaves the pack folder, and the second is a normal file
            // inside it.
            for (String name : new String[] {"../escaped.gif", "evil/ok.gif"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(new byte[] {4, 5});
                z.closeEntry();
            }
        }
        String old = System.getProperty("stub.data");
        // Points StubServer at the temp folder for this test only; the old value is put back in
        // finally.
        System.setProperty("stub.data", data.getPath());
        try {
            Activity a = open("gif");
            tap(a, 0);
            // After "evil" downloads, its tile goes away and "cut" takes position 0, which the
            // next tap hits.
            waitFor(() -> AppConfig.gifCache.containsKey("evil"));
            // cut's archive ends partway through its entry
            tap(a, 0);
            waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
            // The failed pack keeps its tile.
            assertEquals(1, ((GridView) a.findViewById(R.id.gvonlinestk)).getCount());
            String part = new File(AppConfig.gifPath, "cut/big.gif").getCanonicalPath();
            // No open file descriptor of this process may still point at the partly written
            // cut/big.gif.
            for (File fd : new File("/proc/self/fd").listFiles()) {
                assertNotEquals(part, fd.getCanonicalPath());
            }
        } finally {
            System.setProperty("stub.data", old);
        }
        assertTrue(new File(AppConfig.gifPath, "evil/ok.gif").exists());
        // The entry outside the folder must not have been written next to the GIF folder.
        assertFalse(new File(new File(AppConfig.gifPath).getParentFile(), "escaped.gif").exists());
        // Only the pack that succeeded is saved under "gifnm".
        assertEquals("[\"evil\"]", prefs.getString("gifnm", ""));
    }

    /**
     * Starting from mode 6 checks that the store's back button resets the mode to 0 rather than
     * leaving it as it was. It must then open the main screen and finish the store.
     */
    @Test
    public void backOpensMainScreenOnThemes() throws Exception {
        KeyboardState.mode = 6;
        Activity a = Robolectric.buildActivity(STICKERActivity.class).setup().get();
        a.findViewById(R.id.button1_online).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(KeypadMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, KeyboardState.mode);
        assertTrue(a.isFinishing());
    }
}
