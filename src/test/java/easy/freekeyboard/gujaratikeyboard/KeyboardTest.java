package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Vibrator;
import android.os.Binder;
import android.os.IBinder;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    KeypadSoftKeyboard kb;
    EditText editor;
    final List<Integer> sent = new ArrayList<>();
    int[] selection = {0, 0, -1, -1};
    boolean noText;
    int batch;

    void start(int inputType, int imeOptions) {
        kb = Robolectric.buildService(KeypadSoftKeyboard.class).create().get();
        editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        EditorInfo ei = new EditorInfo();
        InputConnectionWrapper ic = new InputConnectionWrapper(editor.onCreateInputConnection(ei), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent e) {
                sent.add(e.getAction() == KeyEvent.ACTION_DOWN ? e.getKeyCode() : -e.getKeyCode());
                return true;
            }

            // as an editor that keeps its text's styles
            @Override
            public CharSequence getTextBeforeCursor(int n, int flags) {
                CharSequence t = super.getTextBeforeCursor(n, flags);
                return t == null || noText ? null : new SpannableString(t);
            }

            @Override
            public boolean beginBatchEdit() {
                batch++;
                return super.beginBatchEdit();
            }

            @Override
            public boolean endBatchEdit() {
                batch--;
                return super.endBatchEdit();
            }
        };
        // the window token the system gives the input method's window
        ReflectionHelpers.callInstanceMethod(kb.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        ((InputMethod) kb.onCreateInputMethodInterface()).startInput(ic, ei);
        kb.onCreateInputView();
        kb.onStartInputView(ei, false);
    }

    void press(int... codes) {
        for (int c : codes) {
            kb.onPress(c);
            kb.onKey(c, new int[] {c});
            kb.onRelease(c);
            sync();
        }
    }

    // as the system does: the editor's new selection and composing span go to the input method
    void sync() {
        Editable t = editor.getText();
        int[] now = {Selection.getSelectionStart(t), Selection.getSelectionEnd(t),
                BaseInputConnection.getComposingSpanStart(t), BaseInputConnection.getComposingSpanEnd(t)};
        if (!Arrays.equals(now, selection)) {
            kb.onUpdateSelection(selection[0], selection[1], now[0], now[1], now[2], now[3]);
            selection = now;
        }
    }

    void type(String s) {
        for (char c : s.toCharArray()) {
            press(c);
        }
    }

    Keyboard.Key key(int code) {
        for (Keyboard.Key k : ((KeypadLatinKeyboardView) kb.getWindow().findViewById(R.id.keyboard)).getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                return k;
            }
        }
        return null;
    }

    ViewGroup bar() {
        return (ViewGroup) ((ViewGroup) kb.getWindow().findViewById(R.id.suggestionview)).getChildAt(0);
    }

    List<String> words() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < bar().getChildCount(); i++) {
            words.add(((TextView) bar().getChildAt(i)).getText().toString());
        }
        return words;
    }

    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    String text() {
        return editor.getText().toString();
    }

    int composingStart() {
        return BaseInputConnection.getComposingSpanStart(editor.getText());
    }

    @Test
    public void typing() {
        start(EditorInfo.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search", key(10).label);
        type("hi");
        assertEquals("Hi", text());
        assertEquals(0, composingStart());
        press(',');
        assertEquals("Hi, ", text());
        assertEquals(-1, composingStart());
        press(-1);
        type("ab");
        press(-1, -1);
        type("cd");
        press(-1);
        type("e");
        assertEquals("Hi, AbCDe", text());
        press(-2);
        // symbols, shifted symbols, symbols again, letters
        assertNotNull(key('1'));
        press(-1);
        assertNotNull(key('~'));
        press(-1);
        assertNotNull(key('1'));
        press(-2);
        assertNotNull(key('q'));
        press(-5, ' ', -5);
        assertEquals("Hi, AbCD", text());
        assertEquals(-1, composingStart());
        press(-5);
        assertEquals(4, composingStart());
        press(-5, 10);
        assertEquals("Hi, AbC", text());
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER, -KeyEvent.KEYCODE_ENTER), sent);
    }

    @Test
    public void gujaratiSuggestions() throws Exception {
        StubServer.start();
        JSONArray learned = new JSONArray();
        for (int i = 0; i < 99; i++) {
            learned.put(new JSONObject().put("word_en", "w" + i).put("word_ml", "x"));
        }
        KeyboardPrefs.getInstance(RuntimeEnvironment.getApplication()).setDataVersion("1");
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0).edit()
                .putString("DATA_BUFFER", learned.toString()).commit();
        start(EditorInfo.TYPE_CLASS_TEXT, 0);
        type("namaste");
        waitFor(() -> words().size() > 1);
        assertEquals(List.of("નમસ્તે", "Namaste"), words().subList(0, 2));
        // the 100th word's upload waits until another word is learned
        List<Runnable> upload = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            if (upload.isEmpty()) {
                upload.add(r);
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
            }
        });
        bar().getChildAt(0).performClick();
        sync();
        assertEquals("નમસ્તે ", text());
        assertEquals("નમસ્તે", RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0).getString("namaste", null));
        type("ghar");
        waitFor(() -> words().contains("ઘર્"));
        press(' ');
        assertEquals("નમસ્તે ઘર્ ", text());
        press(-5, -5);
        assertEquals("નમસ્તે ghar", text());
        assertEquals(7, composingStart());
        upload.get(0).run();
        waitFor(() -> get("https://upload.example/api/hindi/v1/list").contains("namaste"));
        JSONArray uploads = new JSONArray(get("https://upload.example/api/hindi/v1/list"));
        JSONArray data = uploads.getJSONObject(uploads.length() - 1).getJSONArray("data");
        assertEquals(100, data.length());
        assertEquals("નમસ્તે", data.getJSONObject(99).getString("word_ml"));
        shadowOf(Looper.getMainLooper()).idle();
        kb.onDestroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0)
                .getString("DATA_BUFFER", "").contains("ghar"));
    }

    @Implements(AudioManager.class)
    public static class ClickShadow extends ShadowAudioManager {
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            effects.add(effect);
        }
    }

    @Test
    @Config(shadows = ClickShadow.class)
    public void keyPress() {
        ClickShadow.effects.clear();
        start(EditorInfo.TYPE_CLASS_TEXT, 0);
        List<String> system = new ArrayList<>();
        InputMethodPrivilegedOperations ops = ReflectionHelpers.getField(kb, "mPrivOps");
        ops.set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    system.add(method.getName());
                    for (Object a : args) {
                        if (a instanceof CompletableFuture) {
                            ((CompletableFuture<Object>) a).complete(null);
                        }
                    }
                    return null;
                }));
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        press('a');
        assertEquals(List.of(AudioManager.FX_KEY_CLICK), ClickShadow.effects);
        assertFalse(shadowOf(vibrator).isVibrating());

        KeyboardPrefs.getInstance(kb).setVibrateEnabled(true);
        KeyboardPrefs.settings.edit().putInt("soundRes", R.raw.pop).commit();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        press('b');
        assertEquals(14, shadowOf(vibrator).getMilliseconds());
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("android.resource://" + kb.getPackageName() + "/" + R.raw.pop), played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        press('c');
        assertEquals(ShadowMediaPlayer.State.END, played.getState());
        assertEquals(1, ClickShadow.effects.size());

        kb.swipeDown();
        assertEquals("Abc", text());
        assertEquals(-1, composingStart());
        assertTrue(system.contains("hideMySoftInput"));
        system.clear();
        press(-3);
        assertEquals(List.of("hideMySoftInput"), system);

        KeyboardState.mode = 6;
        kb.getWindow().findViewById(R.id.ibtheme).performClick();
        Intent theme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(THEMEActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(0, KeyboardState.mode);
        kb.getWindow().findViewById(R.id.ibsetting).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SETTINGActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(6, KeyboardState.mode);
    }

    @Test
    public void editorsKeysAndLanguage() {
        start(EditorInfo.TYPE_CLASS_NUMBER, 0);
        assertEquals(null, key('q'));
        assertNotNull(key('1'));
        start(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        assertEquals(null, key(10).label);
        assertTrue(kb.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, KeyEvent.META_ALT_ON)));
        List<Integer> android = new ArrayList<>();
        for (int code : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_D}) {
            android.addAll(List.of(code, -code));
        }
        assertEquals(android, sent);
        assertTrue(kb.onKeyDown(KeyEvent.KEYCODE_K, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K)));
        assertTrue(kb.onKeyDown(KeyEvent.KEYCODE_O, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O)));
        assertEquals("Ko", text());
        assertEquals(0, composingStart());
        assertTrue(kb.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertEquals("K", text());

        View suggestions = kb.getWindow().findViewById(R.id.suggestionview);
        press(-101);
        assertEquals(View.GONE, suggestions.getVisibility());
        press(-101);
        assertEquals(View.VISIBLE, suggestions.getVisibility());

        start(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS, 0);
        type("k");
        assertEquals("k", text());
        press(-5);
        noText = true;
        press(-5);
        assertEquals(0, batch);
    }

    @Test
    public void serverErrorShowsNotConnected() throws Exception {
        StubServer.start();
        start(EditorInfo.TYPE_CLASS_TEXT, 0);
        String notConnected = kb.getString(R.string.not_connected);
        ReflectionHelpers.setField(kb, "suggestionUrl", "https://inputtools.google.com/missing");
        type("ka");
        waitFor(() -> words().contains(notConnected));
        ReflectionHelpers.setField(kb, "suggestionUrl", "https://inputtools.google.com/request");
        type("m");
        waitFor(() -> words().contains("કમ્"));
        assertFalse(words().contains(notConnected));
    }
}
