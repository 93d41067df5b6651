package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The framework's keyboard view; the last one built is the reference whose height the
 * keyboard's panels take.
 */
public class BaseKeyboardView extends KeyboardView {

    public static View referenceView;

    public interface KeyboardActionListener extends OnKeyboardActionListener {
    }

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        referenceView = this;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // sized now, so its height is known before the first layout pass
        if (!isLaidOut()) {
            layout(0, 0, keyboard.getMinWidth() + getPaddingLeft() + getPaddingRight(),
                    keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
        }
    }
}
