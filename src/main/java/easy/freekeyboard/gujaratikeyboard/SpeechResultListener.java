/*
 * The callback that receives one recognized phrase from SpeechInputView.
 */
package easy.freekeyboard.gujaratikeyboard;

public interface SpeechResultListener {
    void onSpeechResult(String result);
}
