/*
 * Wraps the platform speech recognizer behind a single button, and the status text follows each
 * stage: listening, then tap again or error. The recognizer is created on the first tap and
 * reused, and it is destroyed when the view leaves its window. Only the best match of each result
 * goes to the listener that was set.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A Speak button over the platform SpeechRecognizer; the best match of each result goes to the
 * listener.
 */
public class SpeechInputView extends LinearLayout {

    private final TextView status;
    /**
     * Null until the first tap, and reset to null on detach, so a tap after the view is attached
     * again creates a new recognizer.
     */
    private SpeechRecognizer recognizer;
    private SpeechResultListener listener;

    public SpeechInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // fills the keyboard's speech panel; a layout file's own size replaces this
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(context, R.layout.speech_input, this);
        status = findViewById(R.id.speech_status);
        findViewById(R.id.speech_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listen();
            }
        });
    }

    public void setSpeechToTextListner(SpeechResultListener listener) {
        this.listener = listener;
    }

    /**
     * Each tap starts a new free-form listening session. The language tag comes from the
     * speech_language string resource, so it can change per locale without touching code.
     */
    private void listen() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            recognizer.setRecognitionListener(new ResultListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, getResources().getString(R.string.speech_language));
        recognizer.startListening(intent);
        status.setText(R.string.speech_listening);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (recognizer != null) {
            // Frees the platform recognizer. Without this it would stay bound to the recognition
            // service after the keyboard panel closes.
            recognizer.destroy();
            recognizer = null;
        }
    }

    private class ResultListener implements RecognitionListener {

        @Override
        public void onResults(Bundle results) {
            // Resets the status before the listener runs, so the text is correct even if the
            // listener throws.
            status.setText(R.string.speech_tap);
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Drops the result when the list is missing or empty, or when no listener is set yet.
            // Only the first entry, the best match, is forwarded.
            if (texts != null && !texts.isEmpty() && listener != null) {
                listener.onSpeechResult(texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            // Only shows the error text. No retry is made; the user taps again.
            status.setText(R.string.speech_error);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
