/*
 * A two-button dialog whose text setters return the dialog itself, so calls can be chained before
 * show. Both buttons only forward to the ButtonListener; dismissal is up to the caller.
 */
package easy.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import easy.freekeyboard.gujaratikeyboard.R;

/**
 * A dialog with a title, a message and two buttons. The buttons only call the listener; the caller
 * dismisses the dialog.
 */
public class MessageDialog extends Dialog {

    /**
     * Callbacks for the two buttons. Neither closes the dialog.
     */
    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;
    private ButtonListener listener;

    public MessageDialog(Context context) {
        super(context);
        // Must come before the findViewById calls below, which fill the final view fields from
        // this layout.
        setContentView(R.layout.message_dialog);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton = findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing, and the dialog stays open.
                if (listener != null) listener.onConfirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancel();
            }
        });
    }

    /**
     * Each setter changes the view straight away and returns this, for chaining in the form
     * dialog.setTitleText(...).setListener(...).show().
     */
    public MessageDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public MessageDialog setMessageText(String text) {
        messageView.setText(text);
        return this;
    }

    public MessageDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public MessageDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }
}
