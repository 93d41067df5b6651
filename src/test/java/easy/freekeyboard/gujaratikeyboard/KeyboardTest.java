package easy.freekeyboard.gujaratikeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    KeypadSoftKeyboard kb;
    EditText editor;
    final List<Integer> sent = new ArrayList<>();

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
}
