package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        assertEquals(null, key('q'));
        press(-1);
        assertEquals(null, key('1'));
        press(-1, -2);
        assertEquals(113, key('q').codes[0]);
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
        bar().getChildAt(0).performClick();
        sync();
        assertEquals("નમસ્તે ", text());
        assertEquals("નમસ્તે", RuntimeEnvironment.getApplication().getSharedPreferences(PrefKeys.PREFS_NAME, 0).getString("namaste", null));
        waitFor(() -> get("https://upload.example/api/hindi/v1/list").contains("namaste"));
        JSONArray uploads = new JSONArray(get("https://upload.example/api/hindi/v1/list"));
        JSONArray data = uploads.getJSONObject(uploads.length() - 1).getJSONArray("data");
        assertEquals(100, data.length());
        assertEquals("નમસ્તે", data.getJSONObject(99).getString("word_ml"));
        type("ghar");
        waitFor(() -> words().contains("ઘર્"));
        press(' ');
        assertEquals("નમસ્તે ઘર્ ", text());
        press(-5, -5);
        assertEquals("નમસ્તે ghar", text());
        assertEquals(7, composingStart());
    }
}
