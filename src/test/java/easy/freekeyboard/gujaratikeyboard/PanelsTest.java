/*
 * Robolectric tests that drive the keyboard service's extra panels (emoji, emoji art, emoticons,
 * sticker and GIF packs, speech input and the translator screen) by clicking views in its input
 * window. Each test checks what reaches the bound EditText, which activity is started and what is
 * stored. start() runs before every test: it clears the shared caches and recent list, builds the
 * service, binds it to a fresh editor, and routes its hide requests to a proxy that counts them in
 * hides. The helpers wrap window lookups, grid taps, raw touches, looper time, pack folders and
 * recognizer results.
 */
package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import app.emoticon.EmoticonHistory;
import app.emoticon.KaomojiCatalog;
import easy.dynamic_stickers.STICKERActivity;
import easy.translator.activity.VoiceActivity;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    final Application app = RuntimeEnvironment.getApplication();
    KeypadSoftKeyboard kb;
    EditText editor;
    /**
     * Counts hideMySoftInput calls seen by the proxy; JUnit builds a new instance per test, so it
     * starts at zero each time.
     */
    int hides;

    @Before
    public void start() throws Exception {
        // These caches and the emoticon history are static and outlive one test instance, so they
        // are emptied here so packs and recent faces from an earlier test cannot show up.
        AppConfig.stickerCache = new HashMap<>();
        AppConfig.gifCache = new HashMap<>();
        EmoticonHistory.getList(app).clear();
        // The sticker and GIF folders that pack() writes into are read from AppConfig after this
        // call.
        AppConfig.initStorage(app, Environment.getExternalStorageState(), null);
        kb = Robolectric.buildService(KeypadSoftKeyboard.class).create().get();
        editor = new EditText(app);
        EditorInfo ei = new EditorInfo();
        // The input window needs a window token before the input view can be attached; setToken is
        // hidden, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(kb.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ((InputMethod) kb.onCreateInputMethodInterface()).startInput(editor.onCreateInputConnection(ei), ei);
        // The input view must exist before onStartInputView runs, so these two calls stay in this
        // order.
        kb.onCreateInputView();
        kb.onStartInputView(ei, false);
        // the system side of requestHideSelf: count the hides
        Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        // Every call on the proxy returns null. For hideMySoftInput it also completes the future
        // passed as argument 3, so a caller waiting on that future does not block.
        Object proxy = Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[]{ops}, (p, m, a) -> {
            if (m.getName().equals("hideMySoftInput")) {
                hides++;
                ((CompletableFuture<?>) a[3]).complete(null);
            }
            return null;
        });
        // Puts the proxy into the service's mPrivOps holder, so each requestHideSelf call ends up
        // in the counter above.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(kb, "mPrivOps"), "set", ClassParameter.from(ops, proxy));
    }

    <T extends View> T v(int id) {
        // The unchecked cast to T fails only where the result is used, if the id names a view of
        // another type.
        return kb.getWindow().findViewById(id);
    }

    String text() {
        return editor.getText().toString();
    }

    void idle(long ms) {
        // Moves the main looper's clock forward and runs every callback that falls due within that
        // span; the held-backspace repeat is driven this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void tap(int gridId, int position) {
        GridView grid = v(gridId);
        // Passes no child view and uses the position as the row id too.
        grid.performItemClick(null, position, position);
    }

    void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        // Sends a single-pointer event at (1, 1) with equal down and event times, which is enough
        // for the listener to tell a press from a release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    File pack(String dir, String name, String... files) throws Exception {
        File folder = new File(dir, name);
        folder.mkdirs();
        for (String f : files) {
            // Each file holds the pack name followed by the file name. For example, pack(dir,
            // "Smiles", "b.png") writes "Smilesb.png", which is 6 + 5 = 11 bytes; the sticker test
            // checks that size.
            Files.write(new File(folder, f).toPath(), (name + f).getBytes());
        }
        return folder;
    }

    void speak(String said) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        // Results go to the most recently created recognizer, so the panel must already have
        // started listening.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
    }

    @Test
    public void emojiTapCommitsAndHeldBackspaceRepeats() {
        v(R.id.ibemoji).performClick();
        for (int i = 0; i < 3; i++) {
            tap(R.id.emojis_grid, i);
        }
        assertEquals("😀😁😂", text());
        View back = v(R.id.emojis_backspace);
        // A press deletes one emoji at once, and holding it for 400 ms deletes one more. After the
        // release, a further 1000 ms deletes nothing.
        touch(back, MotionEvent.ACTION_DOWN);
        assertEquals("😀😁", text());
        idle(400);
        assertEquals("😀", text());
        touch(back, MotionEvent.ACTION_UP);
        idle(1000);
        assertEquals("😀", text());
    }

    @Test
    public void emojiArtTapCommitsTheWholeArt() {
        v(R.id.ibart).performClick();
        tap(R.id.emojiarts_grid, 0);
        // The first art entry spans three lines and is committed in one piece.
        assertEquals("(\\_/)\n( •_•)\n/ >🌸", text());
    }

    @Test
    public void emoticonTapCommitsAndGoesToRecentWhoseIconRemovesIt() {
        v(R.id.ibemoti).performClick();
        String[] faces = KaomojiCatalog.faces;
        // Face 1 is tapped twice to show that the recent list holds it only once.
        tap(R.id.emotis_grid, 1);
        tap(R.id.emotis_grid, 2);
        tap(R.id.emotis_grid, 1);
        assertEquals(faces[1] + faces[2] + faces[1], text());
        // The recent tab holds each face once, newest first.
        ((ViewGroup) v(R.id.emotis_tabs)).getChildAt(0).performClick();
        GridView grid = v(R.id.emotis_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(faces[1], grid.getAdapter().getItem(0));
        // Clicking the delete icon on the newest face leaves only face 2, which is stored under
        // "recent" in "myprefs" as a JSON array.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivdeltxt).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("[\"" + faces[2] + "\"]", app.getSharedPreferences("myprefs", 0).getString("recent", null));
    }

    @Test
    public void stickerTapSharesItToTheAppInFrontThroughTheFileProvider() throws Exception {
        File folder = pack(AppConfig.stickerPath, "Smiles", "a.png", "b.png");
        long now = System.currentTimeMillis();
        // These usage stats make that package the one most recently in front, and the share intent
        // is expected to target it.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName("com.whatsapp").setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).build());
        v(R.id.ibstk).performClick();
        assertEquals("Smiles", ((TextView) ((ViewGroup) v(R.id.stickers_packs)).getChildAt(0)).getText());
        assertEquals(View.GONE, v(R.id.stickers_empty).getVisibility());
        // Position 1 is b.png, the second file of the pack.
        tap(R.id.stickers_grid, 1);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("easy.freekeyboard.gujaratikeyboard.fileprovider", uri.getAuthority());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("b.png", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 11 bytes is the "Smilesb.png" content written by pack().
            assertEquals(11, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals(new File(folder, "b.png").getPath(), AppConfig.imagePath);
        // Sharing a sticker hides the keyboard exactly once.
        assertEquals(1, hides);
    }

    @Test
    public void gifPanelWithNothingDownloadedOffersTheGifStore() throws Exception {
        // Only a sticker pack exists, so the GIF panel has no tabs and shows its empty view.
        pack(AppConfig.stickerPath, "Smiles", "a.png");
        v(R.id.ibgif).performClick();
        assertEquals(View.VISIBLE, v(R.id.stickers_empty).getVisibility());
        assertEquals(0, ((ViewGroup) v(R.id.stickers_packs)).getChildCount());
        v(R.id.stickers_store).performClick();
        assertEquals(STICKERActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The store type is set to "gif" before the store screen is opened.
        assertEquals("gif", AppConfig.storeType);
    }

    @Test
    public void packTabsAreSortedAndEachShowsItsOwnImages() throws Exception {
        // Zoo is written before Birds yet shows second, so tabs follow name order rather than
        // creation order.
        pack(AppConfig.gifPath, "Zoo", "z.gif");
        pack(AppConfig.gifPath, "Birds", "1.gif", "2.gif");
        v(R.id.ibgif).performClick();
        ViewGroup tabs = v(R.id.stickers_packs);
        assertEquals("Birds", ((TextView) tabs.getChildAt(0)).getText());
        GridView grid = v(R.id.stickers_grid);
        assertEquals(2, grid.getAdapter().getCount());
        tabs.getChildAt(1).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        // Grid items are full file paths that end in pack/file.
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/Zoo/z.gif"));
    }

    @Test
    public void speechResultIsCommittedAndAnErrorCommitsNothing() {
        v(R.id.ibspeech).performClick();
        // The first click opens the speech panel; the button then starts listening.
        v(R.id.speech_button).performClick();
        speak("નમસ્તે");
        assertEquals("નમસ્તે", text());
        v(R.id.speech_button).performClick();
        // A no-match error shows the error text in the status view and leaves the editor
        // unchanged.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(app.getString(R.string.speech_error), ((TextView) v(R.id.speech_status)).getText());
        assertEquals("નમસ્તે", text());
    }

    @Test
    public void abcBringsTheKeysBackAndCloseHidesTheKeyboard() {
        v(R.id.ibemoti).performClick();
        // The emoticon panel hides both the key rows and the close button.
        assertEquals(View.GONE, v(R.id.keyboard).getVisibility());
        assertEquals(View.GONE, v(R.id.ibclose).getVisibility());
        v(R.id.ibAbc).performClick();
        assertEquals(View.VISIBLE, v(R.id.keyboard).getVisibility());
        assertEquals(View.GONE, v(R.id.rlemoticon).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.ibclose).getVisibility());
        v(R.id.ibclose).performClick();
        assertEquals(1, hides);
    }

    @Test
    public void translatorOpensVoiceScreenWhereSpeechIsSelectableText() {
        v(R.id.ibtranslator).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built with the same intent the keyboard started.
        VoiceActivity screen = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        screen.findViewById(R.id.speech_button).performClick();
        speak("કેમ છો");
        TextView shown = screen.findViewById(R.id.voice_text);
        // The recognized text is shown followed by a newline.
        assertEquals("કેમ છો\n", shown.getText().toString());
        assertTrue(shown.isTextSelectable());
    }
}
