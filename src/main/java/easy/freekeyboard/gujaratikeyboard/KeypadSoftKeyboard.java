/*
 * Runs an input method service that shows a themed soft keyboard, holds the letters being typed in
 * a composing buffer, and offers ranked word candidates for them in a suggestion bar. Soft keys
 * reach onKey and hardware keys reach onKeyDown; both feed typeCharacter, handleBackspace or the
 * layout switches. Most paths through onKey end in requestSuggestions, which starts SuggestionTask
 * to build local candidates and post the buffer through Volley; onSuggestionsReceived merges the
 * reply, and updateCompletions shows it only if the buffer is unchanged. Choosing a candidate in
 * commitCandidate writes it to the editor and records the typed-to-chosen pair in shared
 * preferences and learnedWords, which UploadTask posts in batches. onStartInput creates the
 * keyboard layouts that buildInputView applies, and each onStartInputView rebuilds the view with
 * its emoji, emoticon, art, sticker, GIF and speech panels.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Telephony;
import android.text.method.MetaKeyKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.veve.sdk.ads.TilesNativeAdView;
import com.veve.sdk.ads.VeveAdRequest;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import easy.translator.activity.VoiceActivity;

import c3.EmojiPanel;
import app.emoticon.EmoticonPanel;
import r2.EmojiArtPanel;
import p2.GifPanel;
import q2.StickerPanel;
import app.ui.TokenHelper;
import app.prefs.PrefKeys;
import d3.RepeatTouchHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BaseKeyboardView.KeyboardActionListener, so the keyboard view calls onPress, onKey,
 * onText, onRelease and the swipe methods; swipeDown hides the keyboard and the other swipes do
 * nothing.
 */
@SuppressLint("NewApi")
public class KeypadSoftKeyboard extends InputMethodService implements BaseKeyboardView.KeyboardActionListener {
    /**
     * Created in onCreate; createKeyboardLayouts reads its portrait or landscape height from it,
     * where -1 means no saved height and a share of the screen height is used instead.
     */
    public static HeightPrefs keyboardHeightConfig;
    /**
     * Set in the constructor, so it refers to the most recently constructed service instance.
     */
    public static InputMethodService serviceInstance;
    /**
     * Static, so it is shared by all instances. onCreateInputView and applyInputType set it back
     * to true, and applyInputType clears it for password, email, URI and filter fields and for
     * fields flagged no-suggestions or auto-complete. isSpaceCompletion reads it, so a false value
     * makes space type a plain space.
     */
    public static boolean wordCompletionEnabled = true;
    /**
     * Loaded from CLOSE_COUNTER in onCreate with 1 as the default. It rises by one whenever the
     * input view finishes, is set to 0 when the themes screen opens, and is saved as its value
     * plus one in onDestroy.
     */
    private static int closeCount = 0;
    /**
     * Pixel height handed to every KeyboardLayout built by createKeyboardLayouts; it is recomputed
     * on each onStartInput.
     */
    int keyboardHeight = 0;
    /**
     * Taken from the latest inflated input view and null until buildInputView has run, which is
     * why the shift, layout and icon helpers check it before use.
     */
    private KeypadLatinKeyboardView keyboardView;
    // default qwerty keyboard
    private KeyboardLayout qwertyKeyboard;
    /**
     * Number, date and phone fields start on this layout; toggleShift moves between it and
     * symbolsShiftKeyboard.
     */
    private KeyboardLayout symbolsKeyboard;
    private KeyboardLayout symbolsShiftKeyboard;
    /**
     * Picked by onStartInput from the field's input class and applied by buildInputView;
     * onFinishInput sets it back to the letter layout.
     */
    private KeyboardLayout activeKeyboard;
    /**
     * Settings singleton that supplies the theme and the switches for vibration, sound, auto
     * select, insert space, revert and online suggestions.
     */
    private KeyboardPrefs userSettings;
    private Vibrator vibrator;
    /**
     * The candidates last passed to showCompletions, in the order the bar shows them, so an index
     * from the bar selects the same entry in commitCandidate. requestSuggestions and
     * commitCandidate set it to null, so space only completes a word while a current result is on
     * screen.
     */
    private CompletionInfo[] completions;

    /**
     * Changed by MetaKeyKeyListener in handleUnicodeKey and onKeyUp only while predictionActive is
     * true, and reset to 0 when onStartInput is not a restart.
     */
    private long metaState; // keep track of meta key state
    /**
     * Last value of getMaxWidth seen by onInitializeInterface once the layouts exist; it is only
     * recorded there.
     */
    private int lastMaxWidth;
    /**
     * whether word prediction should be active
     */
    private boolean predictionActive;
    /**
     * automatically capitalize beginning of text fields
     */
    private boolean autoCapitalize;
    /**
     * Both onCreateCandidatesView and buildInputView assign a new bar here. The one from
     * buildInputView sits inside the top section, so after a build the field refers to the bar the
     * user sees. The bar helpers check it for null.
     */
    private SuggestionBar suggestionBar;
    /**
     * Private preferences file named by PrefKeys.PREFS_NAME. Besides DATA_BUFFER, CLOSE_COUNTER
     * and the rating counters, it stores one entry per learned word, keyed by the lower-cased
     * typed text with the chosen candidate as the value. The editor is reused, and
     * updateRatingCounter replaces it with a fresh one.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * word separators
     */
    private String wordSeparators;
    /**
     * Maps each committed candidate back to the buffer text it replaced, so deleteWordBeforeCursor
     * can restore what was typed; onStartInput makes a new map for every field.
     */
    private HashMap<String, String> typedWordMap;
    /**
     * True only when the editor belongs to one specific browser package; deleteWordBeforeCursor
     * then drops the last letter of the text it moves back into the buffer.
     */
    private boolean ucBrowserMode;
    /**
     * Change it only through setShiftState, which keeps the view's shift lock and the caps icon in
     * step with this value.
     */
    private ShiftState shiftState;
    TilesNativeAdView nativeAdView;
    FrameLayout adContainer;
    MediaPlayer clickSound;
    SpeechInputView speechToTextView;
    /**
     * Endpoint that SuggestionTask posts the text, itc and num parameters to;
     * onSuggestionsReceived parses the reply.
     */
    private String suggestionUrl = "https://inputtools.google.com/request";
    private RequestQueue requestQueue;
    /**
     * Client that UploadTask uses to post learned words from its background thread.
     */
    HttpClient httpClient = new DefaultHttpClient();
    HttpPost suggestionPost = new HttpPost(suggestionUrl);
    // English Mode key
    private boolean englishMode = true;
    /**
     * True while the editor belongs to this app itself. The panel toggles and the settings,
     * themes, abc, close and speech buttons then skip their action, and the shortcut icons are
     * hidden.
     */
    private boolean ownPackage = false;
    /**
     * Set after a backspace on an empty buffer, and cleared by separators and by the non-delete
     * keys in onKey's last branch. Two backspaces in a row can therefore pull the previous word
     * back into the buffer through deleteWordBeforeCursor.
     */
    private boolean deleteWordPending = false;
    /**
     * JSON array of objects with word_en, word_ml and is_online fields, built by commitCandidate.
     * It is loaded from DATA_BUFFER in onCreate, saved back in onDestroy, uploaded in batches by
     * UploadTask, and replaced by an empty array once it passes 1000 entries.
     */
    JSONArray learnedWords;
    /**
     * Letters typed but not yet committed. Whenever it changes, the editor's composing span is
     * either rewritten from it with setComposingText or committed and emptied.
     */
    private StringBuilder composingBuffer = new StringBuilder();
    /**
     * Stops a second UploadTask from starting while one is in flight; UploadTask.onPostExecute
     * clears it whatever the result.
     */
    private boolean uploadPending = false;
    /**
     * Ordered candidate list behind the bar, capped at three entries before the network reply and
     * five after it. offlineWords holds local matches and onlineWords holds the words from the
     * last reply. resetCandidateLists replaces all three lists at the start of each onKey.
     */
    private ArrayList<Candidate> candidates = new ArrayList<Candidate>();
    private ArrayList<String> offlineWords = new ArrayList<String>();
    private ArrayList<String> onlineWords = new ArrayList<String>();
    private Drawable deleteIcon;
    private Drawable spaceIcon;
    private Drawable returnIcon;
    private Drawable capsFirstIcon;
    private Drawable capsActiveIcon;
    private Drawable capsInactiveIcon;
    private Drawable languageActiveIcon;
    private Drawable languageInactiveIcon;
    private Drawable symbolsIcon;
    /**
     * Latest suggestion task. onCreate stores an unstarted one, so requestSuggestions can cancel
     * it before the first real task without a null check.
     */
    AsyncTask<String, Integer, ArrayList<String>> suggestionTask;
    Drawable emojiIcon;
    Drawable emoticonIcon;
    Drawable emojiArtIcon;
    Drawable stickerIcon;
    Drawable gifIcon;
    Drawable themeIcon;
    Drawable settingsIcon;
    Drawable closeIcon;
    Drawable abcIcon;
    Drawable speechIcon;
    Drawable translatorIcon;
    LinearLayout suggestionView;
    RelativeLayout emojiPanel;
    EmojiPanel emojiPanelView = null;
    RelativeLayout emojiArtPanel;
    EmojiArtPanel emojiArtPanelView = null;
    RelativeLayout emoticonPanel;
    EmoticonPanel emoticonPanelView = null;
    RelativeLayout stickerPanel;
    StickerPanel stickerPanelView = null;
    RelativeLayout gifPanel;
    GifPanel gifPanelView = null;
    RelativeLayout speechPanel;
    /**
     * Receives speech results and commits them; it is attached to the speech view each time the
     * speech panel opens.
     */
    SpeechResultListener speechListener;
    RelativeLayout menuView;
    LinearLayout emojiButton;
    LinearLayout emojiArtButton;
    LinearLayout emoticonButton;
    LinearLayout translatorButton;
    LinearLayout stickerButton;
    LinearLayout gifButton;
    LinearLayout themeButton;
    LinearLayout settingsButton;
    LinearLayout closeButton;
    LinearLayout abcButton;
    LinearLayout speechButton;
    /**
     * Captured in onStartInput and used by the panel toggles and by speech results, while most
     * other methods call getCurrentInputConnection at the moment of use.
     */
    InputConnection inputConnection;
    private View topSectionView;

    /**
     * Stores this instance in serviceInstance as soon as the system constructs the service.
     */
    public KeypadSoftKeyboard() {
        serviceInstance = this;
    }

    /**
     * Every state except LOWER locks shift on the view, so typeCharacter upper-cases letters for
     * UPPER_FIRST and UPPER_ALL alike. The two differ because updateShiftFromCursor keeps
     * UPPER_ALL when the cursor no longer calls for capitals. Without a view only the field
     * changes, and applyKeyboard shows the icon later.
     */
    private void setShiftState(ShiftState state) {
        shiftState = state;
        if (keyboardView != null) {
            keyboardView.setShiftLocked(shiftState != ShiftState.LOWER);
            updateCapsIcon(shiftState);
        }
    }

    /**
     * Each setKeyboard is followed by re-applying the themed language, delete, symbols, space and
     * return icons loaded in buildInputView. With autoCapitalize on, every layout switch also
     * resets shift to UPPER_FIRST; otherwise only the caps icon is redrawn for the current state.
     */
    private void applyKeyboard(KeyboardLayout layout) {
        if (keyboardView != null) {
            keyboardView.setKeyboard(layout);
            updateLanguageIcon(englishMode);
            keyboardView.setBackSpaceIcon(deleteIcon);
            keyboardView.setSymbolsIcon(symbolsIcon);
            keyboardView.setSpaceIcon(spaceIcon);
            keyboardView.setReturnIcon(returnIcon);
            if (autoCapitalize) {
                setShiftState(ShiftState.UPPER_FIRST);
            } else {
                updateCapsIcon(shiftState);
            }
        }
    }

    // update submit counter
    private void updateRatingCounter() {
        // Called from UploadTask.doInBackground. While submit_counter is below 2 nothing happens.
        // From 2 on, the counter rises by one per call only if rating_notification_shown is true,
        // so 3 becomes 4, while a count of 1 or a false flag leaves it unchanged.
        prefsEditor = prefs.edit();
        int submitCount = prefs.getInt("submit_counter", 0);
        boolean ratingConditionDone = prefs.getBoolean("rating_notification_shown", false);
        if (submitCount < 2) {
            return;
        }
        // if rating condition done. start incrementing
        if (ratingConditionDone) {
            submitCount++;
            prefsEditor.putInt("submit_counter", submitCount);
            prefsEditor.commit();
        }
    }

    /**
     * Needs keyboardView to be non-null; the active icon marks English mode.
     */
    private void updateLanguageIcon(boolean active) {
        keyboardView.setLanguageSwitchKeyIcon(active ? languageActiveIcon : languageInactiveIcon);
    }

    /**
     * Each call moves one step, LOWER to UPPER_FIRST to UPPER_ALL and back to LOWER, so three
     * presses return to the starting state.
     */
    private void cycleShiftState() {
        if (shiftState == ShiftState.LOWER) {
            setShiftState(ShiftState.UPPER_FIRST);
        } else if (shiftState == ShiftState.UPPER_FIRST) {
            setShiftState(ShiftState.UPPER_ALL);
        } else {
            setShiftState(ShiftState.LOWER);
        }
    }

    /**
     * True only for a space (code 32) while a word is composed in English mode, auto select is on,
     * completions are showing and the field allows completion. onKey then commits the first
     * candidate, which carries its own trailing space, instead of typing a space.
     */
    private boolean isSpaceCompletion(int code) {
        return composingBuffer.length() > 0
                && userSettings.isAutoSelectEnabled()
                && englishMode
                && completions != null
                && completions.length > 0 && code == 32
                && wordCompletionEnabled;
    }

    /**
     * The bar is cleared even when nothing is composed. commitText with a cursor position of 1
     * leaves the cursor after the committed text, and the buffer is then emptied so the next
     * letter starts a new word.
     */
    private void commitComposing(InputConnection ic) {
        if (composingBuffer == null || ic == null) {
            return;
        }
        final SuggestionBar sb = suggestionBar;
        if (sb != null) {
            sb.clear();
        }
        if (composingBuffer.length() > 0) {
            ic.commitText(composingBuffer, 1);
            composingBuffer.setLength(0);
            resetSuggestionsIfEmpty();
        }
    }

    public static String getSmsPackage(Context ctx) {
        try {
            // On KitKat and later the system reports the default SMS app. On older releases the
            // first activity that resolves an SMS view intent is used. No match, or any exception,
            // falls back to a fixed package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Android 4.4 stores it in a nice central place
                return Telephony.Sms.getDefaultSmsPackage(ctx);
            } else {
                // Have to introspect...
                Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType(
                        "vnd.android-dir/mms-sms");
                List<ResolveInfo> smsPkgs = ctx.getPackageManager().queryIntentActivities(intent, 0);
                if (smsPkgs != null && !smsPkgs.isEmpty()) {
                    return smsPkgs.get(0).activityInfo.packageName;
                }
            }
        } catch (Exception e) {

        }
        // Fallback to something pretty standard...
        return "com.android.mms";
    }

    /**
     * Reads an image from the app's assets and decodes it. Try-with-resources closes the stream,
     * and a missing file raises IOException to the caller.
     */
    private Drawable assetIcon(String path) throws IOException {
        try (InputStream in = getAssets().open(path)) {
            return Drawable.createFromStream(in, null);
        }
    }

    /**
     * Inflates the input layout and wires everything the keyboard shows: themed key icons, tinted
     * toolbar icons, the key view, panel sizes, the top section with its ad container and
     * suggestion bar, and the five content panels. It runs from onCreateInputView and from each
     * onStartInputView, so every call replaces the views, buttons, icons and panel objects held in
     * fields.
     */
    private LinearLayout buildInputView() {
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.input, null);

        // If any one asset is missing, the catch block reassigns all nine icons from bundled
        // drawables, so the key icons do not mix theme assets with defaults.
        try {
            Theme theme = userSettings.getTheme();
            deleteIcon = assetIcon(theme.getFolder() + "sym_keyboard_delete.png");
            symbolsIcon = assetIcon(theme.getFolder() + "symbols.png");
            spaceIcon = assetIcon(theme.getFolder() + "spacebar_image.png");
            returnIcon = assetIcon(theme.getFolder() + "sym_keyboard_return.png");
            languageActiveIcon = assetIcon(theme.getFolder() + "active.png");
            languageInactiveIcon = assetIcon(theme.getFolder() + "inactive.png");
            capsFirstIcon = assetIcon(theme.getFolder() + "caps_first.png");
            capsActiveIcon = assetIcon(theme.getFolder() + "caps_active.png");
            capsInactiveIcon = assetIcon(theme.getFolder() + "caps_inactive.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            deleteIcon = getResources().getDrawable(R.drawable.sym_keyboard_delete);
            symbolsIcon = getResources().getDrawable(R.drawable.symbols);
            spaceIcon = getResources().getDrawable(R.drawable.spacebar_image);
            returnIcon = getResources().getDrawable(R.drawable.sym_keyboard_return);
            languageActiveIcon = getResources().getDrawable(R.drawable.active);
            languageInactiveIcon = getResources().getDrawable(R.drawable.inactive);
            capsFirstIcon = getResources().getDrawable(R.drawable.caps_first);
            capsActiveIcon = getResources().getDrawable(R.drawable.caps_active);
            capsInactiveIcon = getResources().getDrawable(R.drawable.caps_inactive);
        }

        // A new speech view is made for each build and is only attached to speechPanel when
        // toggleSpeech opens it.
        speechToTextView = new SpeechInputView(this, null);

        emojiIcon = getResources().getDrawable(R.drawable.emoji_xml);
        emoticonIcon = getResources().getDrawable(R.drawable.emoti_xml);
        emojiArtIcon = getResources().getDrawable(R.drawable.art_xml);
        stickerIcon = getResources().getDrawable(R.drawable.stk_xml);
        gifIcon = getResources().getDrawable(R.drawable.gif_xml);
        themeIcon = getResources().getDrawable(R.drawable.themes_xml);
        settingsIcon = getResources().getDrawable(R.drawable.settings_xml);
        closeIcon = getResources().getDrawable(R.drawable.close_xml);
        abcIcon = getResources().getDrawable(R.drawable.abc_xml);
        speechIcon = getResources().getDrawable(R.drawable.speech_xml);
        translatorIcon = getResources().getDrawable(R.drawable.trans_xml);

        keyboardView = root.findViewById(R.id.keyboard);

        emojiPanel = root.findViewById(R.id.rlemoji);
        emojiArtPanel = root.findViewById(R.id.rlemojiart);
        emoticonPanel = root.findViewById(R.id.rlemoticon);
        stickerPanel = root.findViewById(R.id.rlstk);
        gifPanel = root.findViewById(R.id.rlgif);
        speechPanel = root.findViewById(R.id.rlspeech);


        // Theme colours are stored without a leading '#', which is added here before
        // Color.parseColor; a malformed value makes parseColor throw IllegalArgumentException and
        // stops the build.
        View separator = root.findViewById(R.id.candidate_seperator);
        separator.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getSeparatorColor()));

        keyboardView.applyTheme(userSettings.getTheme());

        emojiPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));
        emojiArtPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));
        emoticonPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));
        stickerPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));
        gifPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));
        speechPanel.setBackgroundColor(Color.parseColor("#" + userSettings.getTheme().getBackgroundColor()));

        // Each icon gets its own SRC_IN filter, which keeps the icon's shape from its alpha
        // channel and paints it in the theme's icon colour.
        int colorCodeInt = Color.parseColor("#" + userSettings.getTheme().getIconColor());
        emojiIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        emoticonIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        emojiArtIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        stickerIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        gifIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        themeIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        settingsIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        closeIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        abcIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        speechIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));
        translatorIcon.setColorFilter(new PorterDuffColorFilter(colorCodeInt, PorterDuff.Mode.SRC_IN));

        // set listener
        keyboardView.setOnKeyboardActionListener(this);
        // Previews start off; onPress turns them on for ordinary character keys, and onRelease
        // turns them off again.
        keyboardView.setPreviewEnabled(false);
        applyKeyboard(qwertyKeyboard);

        // All six panels share one parameter object whose height comes from the static
        // BaseKeyboardView.referenceView, so each panel covers the same height when it replaces
        // the key grid.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                BaseKeyboardView.referenceView.getHeight());
        emojiPanel.setLayoutParams(params);
        emojiArtPanel.setLayoutParams(params);
        emoticonPanel.setLayoutParams(params);
        stickerPanel.setLayoutParams(params);
        gifPanel.setLayoutParams(params);
        speechPanel.setLayoutParams(params);

        LayoutInflater lFlater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        suggestionBar = new SuggestionBar(this);

        topSectionView = lFlater.inflate(R.layout.topsection, null);
        suggestionView = topSectionView.findViewById(R.id.suggestionview);
        menuView = topSectionView.findViewById(R.id.menuview);
        adContainer = topSectionView.findViewById(R.id.veveAdView);
        // Any exception while setting up or loading the ad is logged, and the build continues
        // without an ad.
        try {
            VeveAdRequest request = new VeveAdRequest();
            request.setSubId("1234-Dummy");
            request.setFontPathName("fonts/roboto.ttf");
            request.setFontColor("#1A1A1A");
            request.setAdsContainerMarginLeft(2);
            request.setAdsContainerMarginRight(2);

            String token = getResources().getString(R.string.Tag_ID);
            nativeAdView = new TilesNativeAdView(this, "YOUR_APP_ID", token, adContainer);
            nativeAdView.loadAd(request);
        } catch (Exception e) {
            Log.d("Exception ", String.valueOf(e.getMessage()));
        }

        // The colour the keyboard view derives for this theme is reused for the menu and the
        // suggestion row.
        int themeColor = keyboardView.getThemeColor(userSettings.getTheme());

        menuView.setBackgroundColor(themeColor);
        suggestionView.setBackgroundColor(themeColor);
        suggestionView.addView(suggestionBar);
        suggestionBar.setService(this);

        // The whole top section, not the bare bar from onCreateCandidatesView, becomes the
        // candidates view. The applyKeyboard(activeKeyboard) call that follows replaces the letter
        // layout set earlier with the one onStartInput chose for this field.
        setCandidatesView(topSectionView);
        updateSuggestionVisibility();
        applyKeyboard(activeKeyboard);
        setCandidatesViewShown(true);
        updateLanguageIcon(englishMode);
        suggestionBar.clear();
        keyboardView.reset();

        emojiButton = topSectionView.findViewById(R.id.ibemoji);
        emoticonButton = topSectionView.findViewById(R.id.ibemoti);
        emojiArtButton = topSectionView.findViewById(R.id.ibart);
        stickerButton = topSectionView.findViewById(R.id.ibstk);
        gifButton = topSectionView.findViewById(R.id.ibgif);
        themeButton = topSectionView.findViewById(R.id.ibtheme);
        settingsButton = topSectionView.findViewById(R.id.ibsetting);
        closeButton = topSectionView.findViewById(R.id.ibclose);
        abcButton = topSectionView.findViewById(R.id.ibAbc);
        speechButton = topSectionView.findViewById(R.id.ibspeech);
        translatorButton = topSectionView.findViewById(R.id.ibtranslator);

        // From API 16, every toolbar button gets its icon through setBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            abcButton.setBackground(abcIcon);
            closeButton.setBackground(closeIcon);
            speechButton.setBackground(speechIcon);
            translatorButton.setBackground(translatorIcon);

            emojiButton.setBackground(emojiIcon);
            emojiArtButton.setBackground(emojiArtIcon);
            emoticonButton.setBackground(emoticonIcon);
            stickerButton.setBackground(stickerIcon);
            gifButton.setBackground(gifIcon);

            settingsButton.setBackground(settingsIcon);
            themeButton.setBackground(themeIcon);
        } else {
            abcButton.setBackgroundDrawable(abcIcon);
            closeButton.setBackgroundDrawable(closeIcon);
            speechButton.setBackgroundDrawable(speechIcon);
            translatorButton.setBackground(translatorIcon);

            emojiButton.setBackgroundDrawable(emojiIcon);
            emojiArtButton.setBackgroundDrawable(emojiArtIcon);
            emoticonButton.setBackgroundDrawable(emoticonIcon);
            stickerButton.setBackgroundDrawable(stickerIcon);
            gifButton.setBackgroundDrawable(gifIcon);

            settingsButton.setBackgroundDrawable(settingsIcon);
            themeButton.setBackgroundDrawable(themeIcon);
        }

        // Each init method creates its panel object for the container found above; the sticker and
        // GIF methods also prepare storage through AppConfig.
        initEmojiPanel();
        initEmojiArtPanel();
        initEmoticonPanel();
        initStickerPanel();
        initGifPanel();

        return root;
    }

    /**
     * Does nothing until a bar exists, which matters because onStartInput calls it.
     */
    private void showShortcutIcons() {
        if (suggestionBar != null) {
            suggestionBar.setShowShortcutIcons(true);
        }
    }

    private String getWordSeparators() {
        return wordSeparators;
    }

    /**
     * Folds the hardware meta state into the pressed key to get a character, then advances the
     * meta state past this press. A combining-accent flag is stripped to leave the bare accent. If
     * the buffer ends in a character that KeyEvent.getDeadChar combines with the new one, that
     * last character is removed and replaced by the combined result. The character then goes
     * through onKey like a soft key; the method returns false when there is no character or
     * connection, so the framework handles the key.
     */
    private boolean handleUnicodeKey(int keyCode, KeyEvent event) {
        metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(metaState));
        metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
        InputConnection ic = getCurrentInputConnection();
        if ((c != 0) && (ic != null)) {
            if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
            }
            if (composingBuffer.length() > 0) {
                char accent = composingBuffer.charAt(composingBuffer.length() - 1);
                int c2 = KeyEvent.getDeadChar(accent, c);
                if (c2 != 0) {
                    composingBuffer.setLength(composingBuffer.length() - 1);
                    c = c2;
                }
            }
            onKey(c, null);
            return true;
        }
        return false;
    }

    /**
     * Suggestion Bar functions
     */
    private void resetSuggestionsIfEmpty() {
        // Clears the bar only when nothing is composed, so edits that leave letters in the buffer
        // keep the current suggestions until requestSuggestions replaces them.
        if (composingBuffer.length() == 0) {
            setSuggestions(null, false, false);
        }
    }

    /**
     * Works on the buffer first. With two or more letters it drops the last one and rewrites the
     * composing span, so "abc" becomes "ab". With exactly one letter it empties the buffer and
     * commits an empty string, which removes the composing span. With an empty buffer it deletes
     * editor text through deleteWordBeforeCursor and marks deleteWordPending, so the next
     * backspace may pull a word back. Shift is then re-derived from the cursor.
     */
    private void handleBackspace() {

        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            final int length = composingBuffer.length();
            if (length > 1) {
                composingBuffer.delete(length - 1, length);
                ic.setComposingText(composingBuffer, 1);
                resetSuggestionsIfEmpty();
            } else if (length <= 0) {
                deleteWordBeforeCursor();
                deleteWordPending = true;
            } else {
                composingBuffer.setLength(0);
                ic.commitText("", 0);
                resetSuggestionsIfEmpty();
            }
            updateShiftFromCursor(getCurrentInputEditorInfo());
        }
    }

    /**
     * Acts only while the letter layout is shown, and the editor's caps mode at the cursor decides
     * the state. A non-zero mode sets UPPER_FIRST. Zero sets LOWER unless the state is UPPER_ALL,
     * which is left alone so caps lock survives typing. A null editor info, TYPE_NULL input or
     * missing connection counts as zero.
     */
    private void updateShiftFromCursor(EditorInfo ei) {

        // update shift state
        if (ei != null && keyboardView != null && qwertyKeyboard == keyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo info = getCurrentInputEditorInfo();
            if (info != null && info.inputType != EditorInfo.TYPE_NULL) {
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    caps = ic.getCursorCapsMode(ei.inputType);
                }
            }
            if (caps != 0 || shiftState == ShiftState.UPPER_ALL) {
                if (caps != 0) {
                    setShiftState(ShiftState.UPPER_FIRST);
                }
            } else {
                setShiftState(ShiftState.LOWER);
            }
        }
    }

    /**
     * Letters are upper-cased when the input view is shown and shift is locked, which holds for
     * both UPPER_FIRST and UPPER_ALL. With prediction on, letters of any script join the composing
     * span and shift is re-derived, which normally returns UPPER_FIRST to LOWER after one capital.
     * Other characters, and letters while prediction is off, are appended and committed at once,
     * so a non-separator digit typed after "ab" commits "ab1".
     */
    private void typeCharacter(int c, int[] keyCodes) {

        InputConnection ic = getCurrentInputConnection();
        if (ic == null || keyboardView == null || composingBuffer == null) {
            return;
        }
        String composing;
        if (isInputViewShown() && keyboardView.isShiftLocked()) {
            c = Character.toUpperCase(c);
        }
        composing = String.valueOf(Character.toChars(c));
        if (isLetterCode(c) && predictionActive) {
            composingBuffer.append(composing);
            ic.setComposingText(composingBuffer, 1);
            updateShiftFromCursor(getCurrentInputEditorInfo());
            resetSuggestionsIfEmpty();
        } else {
            composingBuffer.append(composing);
            commitComposing(ic);
        }
    }

    /**
     * Commits the composing text first so hiding does not lose it, then hides the window, resets
     * the view and hides the candidates row.
     */
    private void hideKeyboard() {
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.reset();
        setCandidatesViewShown(false);
    }

    private void requestSuggestions() {

        // Runs at the end of most onKey calls. It clears completions and cancels both the queued
        // network requests tagged REQUEST_TAG and the previous task, so only the newest query can
        // finish. With cancel(false), a running doInBackground still ends, but AsyncTask then
        // calls onCancelled instead of onPostExecute. A non-empty buffer starts a new task with
        // its text and shows the loading state; an empty buffer clears the bar.
        completions = null;
        String composingText = composingBuffer.toString();

        requestQueue.cancelAll("REQUEST_TAG");

        suggestionTask.cancel(false);
        if (composingBuffer != null && !composingBuffer.toString().equals("")) {
            if (suggestionBar != null) {
                suggestionBar.setIsLoading(true);
            }
            suggestionTask = new SuggestionTask();
            suggestionTask.execute(composingText);
        } else {
            if (suggestionBar != null) {
                suggestionBar.clear();
            }
        }
    }

    private void hideShortcutIcons() {
        if (suggestionBar != null) {
            suggestionBar.setShowShortcutIcons(false);
        }
    }

    private void initEmojiArtPanel() {

        // Loads emoji art into AppConfig's shared cache only when that cache is null or empty, so
        // later builds reuse it. The panel's backspace button goes through
        // RepeatTouchHelper.RepeatListener to handleBackspace, which edits the editor text
        // directly when the buffer is empty.
        HashMap emojiArtCache = AppConfig.emojiArtCache;
        if (emojiArtCache == null || emojiArtCache.size() == 0) {
            AppConfig.loadEmojiArt(getApplicationContext());
        }

        emojiArtPanelView = new EmojiArtPanel(getApplicationContext(), emojiArtPanel);
        emojiArtPanelView.init();
        emojiArtPanelView.setLoadOnShow(false);

        ImageButton button = emojiArtPanelView.getView().
                findViewById(R.id.emojiarts_backspace);
        button.setOnTouchListener(new RepeatTouchHelper.RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handleBackspace();

            }
        }));
    }

    private void initEmojiPanel() {
        // Wires the backspace button the same way as the art panel, but has no shared cache to
        // load first.
        emojiPanelView = new EmojiPanel(getApplicationContext(), emojiPanel);
        emojiPanelView.init();
        emojiPanelView.setLoadOnShow(false);

        ImageButton button = emojiPanelView.getView().
                findViewById(R.id.emojis_backspace);
        button.setOnTouchListener(new RepeatTouchHelper.RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handleBackspace();

            }
        }));
    }

    private void initEmoticonPanel() {

        // Builds the emoticon panel and links its backspace button to handleBackspace, as the
        // emoji panel does.
        emoticonPanelView = new EmoticonPanel(getApplicationContext(), emoticonPanel);
        emoticonPanelView.init();
        emoticonPanelView.setLoadOnShow(false);
        ImageButton button = emoticonPanelView.getView().
                findViewById(R.id.emotis_backspace);
        button.setOnTouchListener(new RepeatTouchHelper.RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handleBackspace();
            }
        }));
    }

    private void initGifPanel() {
        // Prepares storage through AppConfig on every call, using the current external storage
        // state and the preferences; the GIF list is loaded into the shared cache only when that
        // cache is empty.
        String extStorageState = Environment.getExternalStorageState();
        AppConfig.initStorage(getApplicationContext(), extStorageState, prefs);
        HashMap gifCache = AppConfig.gifCache;

        if (gifCache == null || gifCache.size() == 0) {
            AppConfig.loadGif();
        }

        gifPanelView = new GifPanel(getApplicationContext(), gifPanel);
        gifPanelView.init();
        gifPanelView.setLoadOnShow(false);
    }

    private void initStickerPanel() {
        // Follows the GIF panel's steps for stickers; both methods prepare storage, so each build
        // initialises it twice.
        String extStorageState = Environment.getExternalStorageState();

        AppConfig.initStorage(getApplicationContext(), extStorageState, prefs);
        HashMap stickerCache = AppConfig.stickerCache;

        if (stickerCache == null || stickerCache.size() == 0) {
            AppConfig.loadSticker();
        }

        stickerPanelView = new StickerPanel(getApplicationContext(), stickerPanel);
        stickerPanelView.init();
        stickerPanelView.setLoadOnShow(false);
    }

    /**
     * Uses Character.isLetter on the code point, so letters of any script count, unlike
     * isLetterChar, which accepts only ASCII letters.
     */
    private boolean isLetterCode(int code) {
        if (Character.isLetter(code)) {
            return true;
        }
        return false;
    }

    private void sendKeyDownUp(int keyEventCode) {
        // Sends a down event and then an up event for one key code; nothing is sent without a
        // connection.
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }

    private void commitKeyCode(int code) {

        // A newline is sent as an Enter key event rather than text, and digits as their key codes,
        // so '7' maps to KEYCODE_0 + 7, which is KEYCODE_7. Anything else is committed as a single
        // char, so code points above 0xFFFF keep only their low 16 bits.
        switch (code) {
            case '\n':
                sendKeyDownUp(KeyEvent.KEYCODE_ENTER);
                break;
            default:
                if (code >= '0' && code <= '9') {
                    sendKeyDownUp(KeyEvent.KEYCODE_0 + (code - '0'));
                } else {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.commitText(String.valueOf((char) code), 1);
                    }
                }
                break;
        }
    }

    private void updateCapsIcon(ShiftState shiftState) {
        // UPPER_FIRST and UPPER_ALL each have their own icon; LOWER uses the inactive one.
        switch (shiftState) {
            case UPPER_FIRST:
                keyboardView.setCapsLockIcon(capsFirstIcon);
                break;
            case UPPER_ALL:
                keyboardView.setCapsLockIcon(capsActiveIcon);
                break;
            default:
                keyboardView.setCapsLockIcon(capsInactiveIcon);
                break;
        }
    }

    public void setSuggestions(List<String> suggestions, boolean typedWordValid, boolean haveMinimalSuggestion) {
        // Does nothing until the bar exists.
        if (suggestionBar != null) {
            suggestionBar.showSuggestions(suggestions, typedWordValid, haveMinimalSuggestion);
        }
    }

    /**
     * Helper functions
     */
    public boolean containsCandidate(String item) {
        // Matches candidate text exactly and case-sensitively, so "Ram" and "ram" can both be
        // listed.
        for (Candidate candidate : candidates) {
            if (candidate.text.equals(item)) {
                return true;
            }
        }
        return false;
    }

    // update the completion menu with current candidates
    public void updateCompletions(String query) {

        // Turns candidates into CompletionInfo entries whose position is the list index. The id is
        // the index, plus 1000 for online words, so the third candidate, if it came from the
        // network, gets id 1002; commitCandidate reads an id of 1000 or more as online. The list
        // is shown only if the query still equals the buffer, which drops replies for an older
        // prefix, and the loading state is cleared either way.
        CompletionInfo[] c = new CompletionInfo[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).source == CandidateSource.ONLINE) {
                c[i] = new CompletionInfo(i + 1000, i, candidates.get(i).text);
            } else {
                c[i] = new CompletionInfo(i, i, candidates.get(i).text);
            }
        }
        if (suggestionBar != null) {
            suggestionBar.setInternetConnected(true);
        }
        // before updating, check if current composing buffer is different
        if (query != null && query.equals(composingBuffer.toString())) {
            showCompletions(c);
        }
        if (suggestionBar != null) {
            suggestionBar.setIsLoading(false);
        }

    }

    // callback for network request
    public void onSuggestionsReceived(String query, JSONArray response) {
        // Expects a reply whose element 0 is "SUCCESS" and reads the word list at element 1 of the
        // first entry inside element 1; any other status adds no words. A null response stands for
        // a failed or unparsable request: the bar is marked offline and nothing else changes.
        // Malformed JSON is logged, and the merge continues with no online words.
        JSONArray suggestions;
        JSONArray messages;

        if (response != null) {
            try {
                if (response.get(0).equals("SUCCESS")) {
                    messages = (JSONArray) response.get(1);
                    suggestions = (JSONArray) messages.get(0);
                    JSONArray words = (JSONArray) (suggestions.get(1));
                    for (int j = 0; j < words.length(); j++) {
                        onlineWords.add((String) words.get(j));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // http request error
            if (suggestionBar != null) {
                suggestionBar.setInternetConnected(false);
            }
            return;
        }

        // When the only candidate is the typed word itself, compared case-insensitively, the first
        // online word goes ahead of it, so typing "ram" with online words W1 and W2 gives W1, ram,
        // W2. Online words and then offline words fill the list up to five entries without
        // duplicates.
        if (candidates.size() == 1 && candidates.get(0).text.toLowerCase().equals(query.toLowerCase()) && onlineWords.size() > 0) {

            candidates.add(0, new Candidate(onlineWords.get(0), CandidateSource.ONLINE));
        }


        // add online words
        for (String word : onlineWords) {
            if (!containsCandidate(word) && candidates.size() < 5) {
                candidates.add(new Candidate(word, CandidateSource.ONLINE));
            }
        }

        // add offline words
        for (String word : offlineWords) {
            if (!containsCandidate(word) && candidates.size() < 5) {
                candidates.add(new Candidate(word, CandidateSource.OFFLINE));
            }
        }
        updateCompletions(query);
    }

    public String getTrailingLetters(String s) {

        // Scans back over ASCII letters only: "xyz12ab" gives "ab", while "ab1" gives an empty
        // string, as does any word ending in a non-Latin character.
        int k;
        for (k = s.length() - 1; k >= 0; k--) {
            if (!isLetterChar(s.charAt(k))) {
                break;
            }
        }
        return s.substring(k + 1);
    }

    public boolean isLetterChar(char x) {
        // Accepts only ASCII A to Z and a to z.
        if ((x >= 'A' && x <= 'Z') || (x >= 'a' && x <= 'z')) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWordSeparator(int c) {
        // Casts the key code to char and looks for it in the word_separators resource string
        // loaded in onCreate.
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) c));
    }

    public void applyInputType(EditorInfo attribute) {
        // Recomputes wordCompletionEnabled for the field: it starts true, and any listed variation
        // or flag turns it off, so a visible-password field or one flagged auto-complete does not
        // complete on space.
        wordCompletionEnabled = true;

        // compute input type
        final int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
        final int inputType = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;

        if (inputType == EditorInfo.TYPE_CLASS_TEXT) {
            if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) {
                wordCompletionEnabled = false;
            }
            if (variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == EditorInfo.TYPE_TEXT_VARIATION_URI
                    || variation == EditorInfo.TYPE_TEXT_VARIATION_FILTER) {
                wordCompletionEnabled = false;
            }
            if (variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                wordCompletionEnabled = false;
            }
            if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
                wordCompletionEnabled = false;
            }
            if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                wordCompletionEnabled = false;
                isFullscreenMode();
            }
        }
        int options = getCurrentInputEditorInfo().imeOptions;
    }

    public String getLastWord(String s) {
        // Returns the text after the last separator, or the whole string when none is found; with
        // space as a separator, "hi there" gives "there" and "hi " gives an empty string.
        int k;
        for (k = s.length() - 1; k >= 0; k--) {
            if (isWordSeparator(s.charAt(k))) {
                break;
            }
        }

        return s.substring(k + 1);
    }

    public void updateSuggestionVisibility() {
        // Non-English mode hides the bar, the menu and the suggestion row together, and English
        // mode shows all three; menuView and suggestionView come from buildInputView.
        if (suggestionBar == null) {
            return;
        }

        int visibility = View.VISIBLE;

        if (!englishMode) {
            visibility = View.GONE;
        }

        suggestionBar.setVisibility(visibility);
        menuView.setVisibility(visibility);
        suggestionView.setVisibility(visibility);

    }

    public void toggleEmojiArt() {

        // Opening commits the composing text through inputConnection, shows this panel, hides the
        // other panels and the key grid, gives the panel the current connection, re-attaches its
        // view, and swaps the close button for the abc button. Closing restores the key grid,
        // hides the panels and brings back the close button. Nothing happens in the app's own
        // fields or while the panel is INVISIBLE. The other toggles follow the same pattern.
        if (!ownPackage) {
            if (emojiArtPanel.getVisibility() == View.GONE) {
                inputConnection.commitText(composingBuffer, 1);
                showEmojiArtPanel();
                hideEmojiPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                hideKeyboardView();

                emojiArtPanelView.setInputConnection(getCurrentInputConnection());
                emojiArtPanel.removeAllViews();
                emojiArtPanel.addView(emojiArtPanelView.getView());
                showAbcButton();
            } else if (emojiArtPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                showCloseButton();
            }
        }
    }

    void showGifPanel() {
        gifPanel.setVisibility(View.VISIBLE);
    }

    public void toggleEmoji() {

        if (!ownPackage) {
            if (emojiPanel.getVisibility() == View.GONE) {
                inputConnection.commitText(composingBuffer, 1);
                showEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                hideKeyboardView();

                emojiPanelView.setInputConnection(getCurrentInputConnection());
                emojiPanel.removeAllViews();
                emojiPanel.addView(emojiPanelView.getView());

                showAbcButton();
            } else if (emojiPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideSpeechPanel();
                hideStickerPanel();
                hideGifPanel();
                showCloseButton();
            }
        }
    }

    void showKeyboardView() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void toggleEmoticon() {

        if (!ownPackage) {
            if (emoticonPanel.getVisibility() == View.GONE) {
                inputConnection.commitText(composingBuffer, 1);
                showEmoticonPanel();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                hideKeyboardView();

                emoticonPanelView.setInputConnection(getCurrentInputConnection());
                emoticonPanel.removeAllViews();
                emoticonPanel.addView(emoticonPanelView.getView());
                showAbcButton();
            } else if (emoticonPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                showCloseButton();
            }
        }
    }

    void showSpeechPanel() {
        speechPanel.setVisibility(View.VISIBLE);
    }

    public void toggleGif() {
        // Adds one token through TokenHelper on every call, even when the rest is skipped. Opening
        // sets AppConfig.storeType to "gif" and shows cached GIFs if the shared cache has entries;
        // otherwise it loads the list and asks the panel to fetch from the network.
        TokenHelper.addToken(getApplicationContext(), 1);

        if (!ownPackage) {
            if (gifPanel.getVisibility() == View.GONE) {
                AppConfig.storeType = "gif";
                inputConnection.commitText(composingBuffer, 1);
                HashMap gifCache = AppConfig.gifCache;
                if (gifCache != null && gifCache.size() != 0) {
                    gifPanelView.showCachedContent();
                } else {
                    AppConfig.loadGif();
                    gifPanelView.loadFromNetwork();
                }
                showGifPanel();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideSpeechPanel();
                hideKeyboardView();

                gifPanelView.setInputConnection(getCurrentInputConnection());
                gifPanel.removeAllViews();
                gifPanel.addView(gifPanelView.getView());
                showAbcButton();

            } else if (gifPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                showCloseButton();
            }
        }
    }

    void showStickerPanel() {
        stickerPanel.setVisibility(View.VISIBLE);
    }

    public void openSettings() {

        if (!ownPackage) {
            // Sets KeyboardState.mode to 6 before launching settings. A service has no activity
            // task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity, and
            // CLEAR_TASK starts that task afresh.
            KeyboardState.mode = 6;
            Intent i = new Intent(KeypadSoftKeyboard.this, SETTINGActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        }
    }

    void showEmojiPanel() {
        emojiPanel.setVisibility(View.VISIBLE);
    }

    public void toggleSpeech() {


        // Re-registers the listener and re-adds the speech view on each opening; unlike the other
        // panels, it commits nothing from the buffer first.
        if (!ownPackage) {
            if (speechPanel.getVisibility() == View.GONE) {
                speechToTextView.setSpeechToTextListner(speechListener);

                speechPanel.removeAllViews();
                speechPanel.addView(speechToTextView);

                showSpeechPanel();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideKeyboardView();

                showAbcButton();


            } else if (speechPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                showCloseButton();
            }
        }
    }

    void showEmojiArtPanel() {
        emojiArtPanel.setVisibility(View.VISIBLE);
    }

    public void toggleSticker() {
        // Mirrors toggleGif for stickers, including the token added on every call and the
        // "sticker" store type.
        TokenHelper.addToken(getApplicationContext(), 1);

        if (!ownPackage) {
            if (stickerPanel.getVisibility() == View.GONE) {
                AppConfig.storeType = "sticker";
                inputConnection.commitText(composingBuffer, 1);

                HashMap stickerCache = AppConfig.stickerCache;
                if (stickerCache != null && stickerCache.size() != 0) {
                    stickerPanelView.showCachedContent();
                } else {
                    AppConfig.loadSticker();
                    stickerPanelView.loadFromNetwork();
                }
                showStickerPanel();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideGifPanel();
                hideSpeechPanel();
                hideKeyboardView();

                stickerPanelView.setInputConnection(getCurrentInputConnection());
                stickerPanel.removeAllViews();
                stickerPanel.addView(stickerPanelView.getView());
                showAbcButton();

            } else if (stickerPanel.getVisibility() == View.VISIBLE) {
                showKeyboardView();
                hideEmojiPanel();
                hideEmojiArtPanel();
                hideEmoticonPanel();
                hideStickerPanel();
                hideGifPanel();
                hideSpeechPanel();
                showCloseButton();
            }
        }
    }

    void showEmoticonPanel() {
        emoticonPanel.setVisibility(View.VISIBLE);
    }

    public void openThemes() {

        // Launches the themes screen like openSettings does, but with mode 0, and resets
        // closeCount to 0.
        if (!ownPackage) {
            KeyboardState.mode = 0;
            Intent i = new Intent(KeypadSoftKeyboard.this, THEMEActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            closeCount = 0;
        }
    }

    public void toggleLanguage() {
        // Flips between English and the other mode, refreshes the language icon and the bar
        // visibility, marks the bar online when leaving English, and reruns requestSuggestions for
        // whatever is in the buffer.
        englishMode = !englishMode;
        if (suggestionBar != null) {
            suggestionBar.clear();
        }
        updateLanguageIcon(englishMode);
        updateSuggestionVisibility();
        if (!englishMode) {
            if (suggestionBar != null) {
                suggestionBar.setInternetConnected(true);
            }
        }
        requestSuggestions();
    }

    public void toggleShift() {
        // On the letter layout it cycles shiftState. On the two symbol layouts it flips the
        // current layout's shifted flag, gives the other layout the same new flag and shows it, so
        // presses alternate between symbols and shifted symbols. Any other layout only has its
        // flag flipped.
        if (keyboardView == null) {
            return;
        }

        Keyboard currentKeyboard = keyboardView.getKeyboard();
        KeyboardLayout nextKeyboard = null;
        boolean isQwerty = qwertyKeyboard == currentKeyboard;
        if (isQwerty) {
            cycleShiftState();
            updateLanguageIcon(englishMode);
        } else {
            if (currentKeyboard == symbolsKeyboard) {
                nextKeyboard = symbolsShiftKeyboard;
            } else if (currentKeyboard == symbolsShiftKeyboard) {
                nextKeyboard = symbolsKeyboard;
            }
            if (currentKeyboard != null) {
                boolean wasShifted = currentKeyboard.isShifted();
                currentKeyboard.setShifted(!wasShifted);
                if (nextKeyboard != null) {
                    nextKeyboard.setShifted(!wasShifted);
                    applyKeyboard(nextKeyboard);
                }
            }
        }
    }

    void hideGifPanel() {
        if (gifPanel.getVisibility() == View.VISIBLE) {
            gifPanel.setVisibility(View.GONE);
        }
    }

    void hideKeyboardView() {
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // Central key handler. It empties the candidate lists, then takes one path. A space with a
        // completion showing commits the first candidate and returns at once. A separator commits
        // the buffer and sends the key, delete goes to handleBackspace, and shift, cancel,
        // language, mode change and ordinary characters come last. Completion is checked first
        // because a space is normally also a separator. Cancel and language return early; the
        // other paths end with the punctuation spacing rules and requestSuggestions.
        resetCandidateLists();

        if (isSpaceCompletion(primaryCode)) {
            commitFirstCandidate();
            return;
        } else if (isWordSeparator(primaryCode)) {
            // commit composing text
            deleteWordPending = false;
            if (composingBuffer != null && composingBuffer.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }
            commitKeyCode(primaryCode);
            updateShiftFromCursor(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else {
            deleteWordPending = false;
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                toggleShift();
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                hideKeyboard();
                return;
            } else if (primaryCode == -101) {
                // language switch key
                toggleLanguage();
                return;
            } else if (primaryCode != -100) {
                // key code -100 is ignored
                if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
                    toggleSymbols(false);
                } else {
                    typeCharacter(primaryCode, keyCodes);
                }
            }
        }

        // Applies only with insert-space and auto caps on, reading two characters before and one
        // after the cursor once the key has been handled. For '.' or ',' preceded by a space, both
        // characters are deleted and the mark is retyped with a space, so "word ." becomes "word.
        // ". If instead nothing follows the cursor, a space is added, so "word." becomes "word. ".
        if (userSettings.isInsertSpaceEnabled() && autoCapitalize) {
            InputConnection conn = getCurrentInputConnection();
            if (conn == null) {
                return;
            }
            CharSequence beforeText = conn.getTextBeforeCursor(2, 0);
            CharSequence afterText = conn.getTextAfterCursor(1, 0);
            if (beforeText != null && afterText != null && beforeText.length() > 0) {
                // check for . or , before inserting space
                if (primaryCode == 46 || primaryCode == 44) {
                    if (beforeText.charAt(0) == ' ') {
                        conn.deleteSurroundingText(2, 0);
                        typeCharacter(primaryCode, keyCodes);
                        typeCharacter(32, keyCodes);
                    } else if (afterText.length() == 0) {
                        typeCharacter(32, keyCodes);
                    }
                }
            }
        }
        // With auto caps on, a full stop also turns shift on for the next letter.
        if (primaryCode == 46 && autoCapitalize) {
            if (keyboardView != null) {
                keyboardView.setShiftLocked(true);
            }
            setShiftState(ShiftState.UPPER_FIRST);
        }

        requestSuggestions();
    }

    void hideSpeechPanel() {
        if (speechPanel.getVisibility() == View.VISIBLE) {
            speechPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
        // Pairs with onPress, which may have turned previews on.
        keyboardView.setPreviewEnabled(false);
    }

    void hideStickerPanel() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPress(int primaryCode) {

        // Feedback runs on each press. If enabled, the device vibrates for 14 ms. For sound, the
        // system click plays at half volume when no custom sound resource is stored; otherwise the
        // previous player is released and a new MediaPlayer plays that resource. Previews are then
        // enabled only for ordinary character keys; space, language, comma, full stop, newline,
        // delete, shift and mode change skip them.
        if (userSettings.isVibrateEnabled()) {
            vibrator.vibrate(14);
        }

        if (userSettings.isSoundEnabled()) {

            // handle sound
            int resId = KeyboardPrefs.settings.getInt("soundRes", 0);
            if (resId == 0) {
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                float FX_VOLUME = 0.5f;
                am.playSoundEffect(AudioManager.FX_KEY_CLICK, FX_VOLUME);

            } else {
                clickSound.release();
                clickSound = MediaPlayer.create(getApplicationContext(), resId);
                clickSound.start();
            }
        }

        // enable key preview only for regular characters
        if (primaryCode == 32
                || primaryCode == -101
                || primaryCode == 44
                || primaryCode == 46
                || primaryCode == 10
                || primaryCode == Keyboard.KEYCODE_DELETE
                || primaryCode == Keyboard.KEYCODE_SHIFT
                || primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
            return;
        } else if (primaryCode > 9785) { // if its symbol/ emoji
            return;
        }

        keyboardView.setPreviewEnabled(true);
    }

    void hideEmojiPanel() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onText(CharSequence text) {

        // Commits any composed word and the given text inside one batch edit, so the editor
        // receives them as one change before shift is re-derived.
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        ic.beginBatchEdit();
        if (composingBuffer.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftFromCursor(getCurrentInputEditorInfo());

    }

    void hideEmojiArtPanel() {
        if (emojiArtPanel.getVisibility() == View.VISIBLE) {
            emojiArtPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void swipeDown() {
        hideKeyboard();
    }

    void hideEmoticonPanel() {
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        // Outside fullscreen mode the content inset is raised to the visible top, so the app lays
        // out its content above the whole keyboard area, including the top section.
        super.onComputeInsets(outInsets);
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @Override
    public void onCreate() {
        // Sets up the shared helpers and loads saved state. learnedWords is restored from
        // DATA_BUFFER only when the stored data version is "1"; any other version starts empty,
        // records version "1" and clears the saved buffer, and unreadable JSON also starts empty.
        // SuggestionTask posts to the Volley queue made here.
        super.onCreate();
        keyboardHeightConfig = new HeightPrefs(getApplicationContext());
        userSettings = KeyboardPrefs.getInstance(getApplication());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        wordSeparators = getResources().getString(R.string.word_separators);
        suggestionTask = new SuggestionTask();
        prefs = getSharedPreferences(PrefKeys.PREFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        clickSound = new MediaPlayer();

        speechListener = new TextCommitListener();
        String dataBuffer = prefs.getString("DATA_BUFFER", "[]");
        try {
            if (userSettings.getDataVersion().equals("1")) {
                this.learnedWords = new JSONArray(dataBuffer);
            } else {
                this.learnedWords = new JSONArray();
                userSettings.setDataVersion("1");
                prefsEditor.putString("DATA_BUFFER", "[]").commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.learnedWords = new JSONArray();
        }

        closeCount = prefs.getInt("CLOSE_COUNTER", 1);

        requestQueue = Volley.newRequestQueue(this);
    }

    @Override
    public View onCreateCandidatesView() {
        // Returns a bare bar for the framework; buildInputView later replaces the candidates view
        // with the full top section and its own bar.
        suggestionBar = new SuggestionBar(this);
        suggestionBar.setService(this);
        setCandidatesViewShown(true);
        setExtractViewShown(onEvaluateFullscreenMode());
        return suggestionBar;
    }

    @Override
    public View onCreateInputView() {
        wordCompletionEnabled = true;
        return buildInputView();
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {

    }

    @Override
    public void onDestroy() {
        // Saves learnedWords and closeCount plus one with a synchronous commit before the service
        // is torn down.
        prefsEditor.putString("DATA_BUFFER", learnedWords.toString());
        prefsEditor.putInt("CLOSE_COUNTER", closeCount + 1);
        prefsEditor.commit();
        super.onDestroy();
    }

    /**
     * Ignores completions offered by the editor, so the bar shows only this service's own
     * candidates.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {

    }

    @Override
    public void onFinishInput() {
        // Drops the composing buffer without committing it, hides the candidates row, and returns
        // to the letter layout for the next field.
        super.onFinishInput();
        composingBuffer.setLength(0);
        resetSuggestionsIfEmpty();
        setCandidatesViewShown(false);
        activeKeyboard = qwertyKeyboard;
        if (keyboardView != null) {
            keyboardView.reset();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        closeCount = closeCount + 1;
    }

    @Override
    public void onInitializeInterface() {
        // Acts only once layouts exist, and then just records a changed maximum width;
        // onStartInput rebuilds the layouts themselves.
        if (qwertyKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == lastMaxWidth) {
                return;
            }
            lastMaxWidth = displayWidth;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup on the view and consumes the key only on its first press.
        // Enter is left to the editor. Delete with a non-empty buffer is routed into onKey, so the
        // composing word shrinks instead of the editor text. Other keys go through
        // handleUnicodeKey only while prediction is on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0 && keyboardView != null
                        && keyboardView.closeIfOpen()) {
                    setCandidatesViewShown(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_ENTER:
                return false;
            case KeyEvent.KEYCODE_DEL:
                if (composingBuffer.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;
            default:
                // alt+space types "android"
                if (keyCode == KeyEvent.KEYCODE_SPACE && (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyDownUp(KeyEvent.KEYCODE_A);
                        sendKeyDownUp(KeyEvent.KEYCODE_N);
                        sendKeyDownUp(KeyEvent.KEYCODE_D);
                        sendKeyDownUp(KeyEvent.KEYCODE_R);
                        sendKeyDownUp(KeyEvent.KEYCODE_O);
                        sendKeyDownUp(KeyEvent.KEYCODE_I);
                        sendKeyDownUp(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
                // get physical keyboard input
                if (predictionActive && handleUnicodeKey(keyCode, event)) {
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keeps metaState paired with onKeyDown by releasing modifiers only while prediction is
        // on.
        if (predictionActive) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Rebuilds the layouts on every start, so their height follows the current orientation and
        // any saved height. Per-field state is reset, then the input class picks the layout.
        // Number, date and phone fields get symbols without prediction. Text fields get letters
        // with prediction and auto caps unless their variation or flags rule these out, and other
        // classes get letters with prediction. An email field, for example, ends with prediction
        // and auto caps off and shift at LOWER.
        super.onStartInput(attribute, restarting);
        createKeyboardLayouts();
        autoCapitalize = true;
        inputConnection = getCurrentInputConnection();
        String editorPackage = attribute.packageName;
        ucBrowserMode = editorPackage != null
                && "com.UCMobile.intl".equals(editorPackage);
        typedWordMap = new HashMap<String, String>();
        composingBuffer.setLength(0);
        // Comparing package names shows whether the editor is inside this app; that value then
        // gates the panel toggles and the shortcut icons.
        ownPackage = getApplicationInfo().packageName.equals(attribute.packageName);
        resetSuggestionsIfEmpty();
        if (!restarting) {
            metaState = 0;
        }
        predictionActive = false;
        completions = null;
        int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
        int inputType = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;
        switch (inputType) {
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_DATETIME:
            case EditorInfo.TYPE_CLASS_PHONE:
                activeKeyboard = symbolsKeyboard;
                break;
            case EditorInfo.TYPE_CLASS_TEXT:
                activeKeyboard = qwertyKeyboard;
                predictionActive = true;

                // disable auto caps for certain text types
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || (attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
                        || variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        ) {
                    autoCapitalize = false;
                    predictionActive = false;
                }
                if (variation == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                    autoCapitalize = false;
                }
                if ((attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    predictionActive = false;
                    autoCapitalize = false;
                    isFullscreenMode();
                }

                updateShiftFromCursor(attribute);
                break;
            default:
                predictionActive = true;
                activeKeyboard = qwertyKeyboard;
                updateShiftFromCursor(attribute);
                break;
        }
        // Passes the editor's imeOptions to the chosen layout before shift is reset.
        activeKeyboard.applyImeOptions(getResources(), attribute.imeOptions);
        // reset shift
        setShiftState(autoCapitalize ? ShiftState.UPPER_FIRST : ShiftState.LOWER);

        // hide shortcut icons
        if (ownPackage) {
            hideShortcutIcons();
        } else {
            showShortcutIcons();
        }
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Builds the input view again for each field, which creates new toolbar buttons, so every
        // click listener is attached here after the build; applyInputType runs last, for the field
        // being shown.
        super.onStartInputView(attribute, restarting);

        setInputView(buildInputView());

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoji();
            }
        });
        emojiArtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiArt();
            }
        });

        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoticon();
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSticker();
            }
        });

        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGif();
            }
        });

        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThemes();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        abcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the first visible panel in a fixed order (emoji, art, emoticon, sticker,
                // GIF, speech) and shows the key grid; the close button comes back even if no
                // panel was open.
                if (!ownPackage) {
                    if (emojiPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        emojiPanel.setVisibility(View.GONE);
                    } else if (emojiArtPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        emojiArtPanel.setVisibility(View.GONE);
                    } else if (emoticonPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        emoticonPanel.setVisibility(View.GONE);
                    } else if (stickerPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        stickerPanel.setVisibility(View.GONE);
                    } else if (gifPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        gifPanel.setVisibility(View.GONE);
                    } else if (speechPanel.getVisibility() == View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                        speechPanel.setVisibility(View.GONE);
                    }
                    showCloseButton();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ownPackage) {
                    requestHideSelf(0);
                }
            }
        });

        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ownPackage) {
                    toggleSpeech();
                }

            }
        });

        translatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the translator screen in a new task; unlike the other buttons, it does not
                // check ownPackage.
                Intent intent = new Intent(KeypadSoftKeyboard.this, VoiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);


            }
        });


        applyInputType(attribute);
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {

        // Does nothing unless a word is composed. If the selection is no longer a cursor at the
        // end of the composing span, the buffer is dropped and finishComposingText leaves the
        // typed text in place. For a span from 5 to 8, a tap at 2 gives newSelStart 2, which
        // differs from 8, so composing ends; typing at 8 keeps it.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (composingBuffer.length() <= 0) {
            return;
        }

        if (newSelStart != candidatesEnd || newSelEnd != candidatesEnd) {
            composingBuffer.setLength(0);
            resetSuggestionsIfEmpty();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    public void setTopBarVisible(Boolean isVisible) {

        // Catches and ignores any RuntimeException, such as one from a null menuView before the
        // view is built.
        try {
            menuView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } catch (RuntimeException rte) {
        }
    }

    public void showCompletions(CompletionInfo[] completions) {

        // Ignored while prediction is off. Otherwise it stores the array for commitCandidate and
        // shows the non-null texts in order, flagged as a valid typed word with a minimal
        // suggestion; a null array clears the bar.
        if (!predictionActive) return;

        this.completions = completions;
        if (completions == null) {
            setSuggestions(null, false, false);
            return;
        }

        List<String> list = new ArrayList<String>();

        for (CompletionInfo ci : completions) {
            if (ci == null) continue;
            if (ci.getText() != null)
                list.add(ci.getText().toString());
        }
        setSuggestions(list, true, true);
    }

    public void commitFirstCandidate() {
        commitCandidate(0);
    }

    // final word has been commited
    public void commitCandidate(int index) {
        // Acts only when a word is composed, prediction is on and index points into completions;
        // otherwise a composed word is committed as typed. The lower-cased typed text is stored in
        // preferences with the chosen text, and SuggestionTask later ranks that stored choice
        // first when online suggestions are on. The pair goes into learnedWords only when the
        // choice differs from the typed text, with is_online 1 for ids of 1000 or more. Any
        // exception is swallowed.
        try {
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) {
                return;
            } else if (composingBuffer != null && composingBuffer.length() > 0 && predictionActive && completions != null && index >= 0 && index < completions.length) {

                CompletionInfo ci = completions[index];
                String original_en = composingBuffer.toString().toLowerCase();
                String translation_ml = (String) ci.getText();

                // store in shared pref
                prefsEditor.putString(original_en, translation_ml);
                prefsEditor.commit();

                if (!ci.getText().toString().equals(composingBuffer.toString())) {
                    JSONObject learnedWord = new JSONObject();
                    try {
                        learnedWord.accumulate("word_en", original_en);
                        learnedWord.accumulate("word_ml", translation_ml);
                        learnedWord.accumulate("is_online", ci.getId() < 1000 ? 0 : 1);
                        learnedWords.put(learnedWord);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                typedWordMap.put(translation_ml, composingBuffer.toString());
                // Starts an upload when the array length is a multiple of 100 and none is running,
                // so adding the 100th word starts one; past 1000 entries the array is replaced
                // with an empty one.
                if (learnedWords.length() % 100 == 0 && !uploadPending) {
                    uploadPending = true;
                    new UploadTask().execute();
                }
                if (learnedWords.length() > 1000) {
                    learnedWords = new JSONArray();
                }


                // Writing the choice plus a space as composing text and then finishing it replaces
                // the typed letters in the editor with the chosen word.
                ic.setComposingText(translation_ml + " ", 1);
                ic.finishComposingText();
                if (suggestionBar != null) {
                    suggestionBar.clear();
                    showShortcutIcons();
                }
                updateShiftFromCursor(getCurrentInputEditorInfo());
            } else if (composingBuffer.length() > 0) {
                commitComposing(ic);
            }
            completions = null;
        } catch (Exception ex) {
        }
    }

    public void resetCandidateLists() {
        // Runs at the start of every onKey, and assigns new lists, so earlier list objects stay
        // unchanged.
        candidates = new ArrayList<Candidate>();
        offlineWords = new ArrayList<String>();
        onlineWords = new ArrayList<String>();
    }

    public void deleteWordBeforeCursor() {

        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {

            String word;
            String suffix;
            ic.beginBatchEdit();

            CharSequence beforeText = ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);

            if (beforeText == null) {
                showShortcutIcons();
                ic.endBatchEdit();
                return;
            } else if (beforeText.length() == 0) {
                showShortcutIcons();
            }

            word = getLastWord(beforeText.toString());

            if (word.length() > 1 && word.charAt(word.length() - 1) >= '\ud000') {
                ic.deleteSurroundingText(2, 0);
            } else if (deleteWordPending && englishMode) {

                // With revert on and the word found in typedWordMap, the committed word is deleted
                // and its typed text restored. With space as a separator, the first backspace
                // after a completion removes the trailing space and the second turns the chosen
                // word back into what was typed. Otherwise the trailing ASCII letters move back,
                // so "hello wor" leaves "wor" in the buffer; if there are none, one character
                // goes. In the special browser mode "wor" becomes "wo".
                if (userSettings.isRevertEnabled() && typedWordMap.containsKey(word)) {
                    suffix = typedWordMap.get(word);
                    ic.deleteSurroundingText(word.length(), 0);
                } else {
                    suffix = getTrailingLetters(word);
                    if (suffix.equals("")) {
                        ic.deleteSurroundingText(1, 0);
                    } else {
                        ic.deleteSurroundingText(suffix.length(), 0);
                        if (ucBrowserMode) {
                            suffix = suffix.substring(0, suffix.length() - 1);
                        }
                    }
                }

                // The moved letters are appended to the buffer and shown as composing text, so
                // later backspaces trim them through handleBackspace's buffer path.
                for (int i = 0; i < suffix.length(); i++) {
                    composingBuffer.append(suffix.charAt(i));
                }

                ic.setComposingText(composingBuffer, 1);
            } else {
                ic.deleteSurroundingText(1, 0);
            }
            ic.endBatchEdit();
        }
    }

    public void showAbcButton() {
        // After either this call or showCloseButton, exactly one of the abc and close buttons is
        // visible; abc shows while a panel covers the keys.
        abcButton.setVisibility(LinearLayout.VISIBLE);
        closeButton.setVisibility(LinearLayout.GONE);
    }

    public void shareImage(String targetPackage) {
        try {
            String appName = getResources().getString(R.string.app_name);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, appName);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", new File(AppConfig.imagePath.replace("file://", "")));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(AppConfig.imagePath.replace("file://", "")));
            }

            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (AppConfig.shareTargets.contains(targetPackage)) {
                share.setPackage(targetPackage);
            } else {
                if (targetPackage.equals(getSmsPackage(getApplicationContext()))) {
                    targetPackage = getSmsPackage(getApplicationContext());
                    share.setPackage(targetPackage);
                }
            }

            startActivity(share);
        } catch (Exception ex) {

            Log.v("Exception :", ex.getMessage());
        }
    }

    @SuppressLint("ShowToast")
    public void shareToForegroundApp() {
        // Hides the keyboard, then shares the image to the most recently used package. On Lollipop
        // and later it queries daily usage stats from time 0 to now and keys them by last-used
        // time in a TreeMap, so the last key is the newest; an empty result makes lastKey throw
        // NoSuchElementException, which the catch turns into the permission toast. Older releases
        // read the top running task.
        requestHideSelf(0);
        try {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String currentActivity = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                List<UsageStats> applist = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
                if (applist != null) {
                    SortedMap<Long, UsageStats> map = new TreeMap<Long, UsageStats>();
                    for (UsageStats us : applist) {
                        map.put(us.getLastTimeUsed(), us);
                    }
                    UsageStats us = map.get(map.lastKey());
                    currentActivity = us.getPackageName();

                } else {
                    Toast.makeText(getApplicationContext(), "Requied Some Permission Open App and allow permission!", Toast.LENGTH_LONG).show();
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
                currentActivity = taskInfos.get(0).topActivity.getPackageName();
            }
            shareImage(currentActivity);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Requied Some Permission Open App and allow permission!", Toast.LENGTH_LONG).show();
        }
    }

    public void showCloseButton() {
        closeButton.setVisibility(LinearLayout.VISIBLE);
        abcButton.setVisibility(LinearLayout.GONE);
    }

    public void toggleSymbols(boolean isShift) {
        // Any layout other than letters, including the shifted symbols, switches back to letters
        // and re-derives shift; from letters it shows the symbol layout unshifted.
        Keyboard currentKeyboard = keyboardView.getKeyboard();
        if (currentKeyboard != qwertyKeyboard) {
            applyKeyboard(qwertyKeyboard);
            updateShiftFromCursor(getCurrentInputEditorInfo());
        } else {
            applyKeyboard(symbolsKeyboard);
            symbolsKeyboard.setShifted(false);
        }
    }

    public void createKeyboardLayouts() {
        // Uses the saved height for the current orientation; when that value is -1, it takes a
        // third of the screen height in portrait and half in landscape. A screen 1920 pixels tall
        // in portrait gives 640, and one 1080 pixels tall in landscape gives 540. All three
        // layouts share that height.
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Configuration config = this.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            if (keyboardHeightConfig.getPortraitHeight() == -1) {
                keyboardHeight = outMetrics.heightPixels / 3;
            } else {
                keyboardHeight = keyboardHeightConfig.getPortraitHeight();
            }
        } else {
            // landscape
            if (keyboardHeightConfig.getLandscapeHeight() == -1) {
                keyboardHeight = outMetrics.heightPixels / 2;
            } else {
                keyboardHeight = keyboardHeightConfig.getLandscapeHeight();
            }
        }
        qwertyKeyboard = new KeyboardLayout(this, R.xml.qwerty, keyboardHeight);
        symbolsKeyboard = new KeyboardLayout(this, R.xml.symbols, keyboardHeight);
        symbolsShiftKeyboard = new KeyboardLayout(this, R.xml.symbols_shift, keyboardHeight);
    }

    public enum ShiftState {
        /**
         * updateShiftFromCursor returns UPPER_FIRST to LOWER when the cursor stops asking for
         * capitals, but leaves UPPER_ALL alone; UPPER_ALL changes only through explicit
         * setShiftState calls such as the shift-key cycle.
         */
        LOWER, UPPER_FIRST, UPPER_ALL
    }

    /**
     * Handles one query per task. doInBackground records the query and gathers local words off the
     * UI thread. onPostExecute, on the UI thread, builds the first candidates, shows them when
     * online suggestions are on, and posts the query through Volley; the Volley listeners pass the
     * reply to onSuggestionsReceived with this task's query.
     */
    private class SuggestionTask extends AsyncTask<String, Integer, ArrayList<String>> {

        private String query;

        @Override
        protected ArrayList<String> doInBackground(String... arg0) {
            suggestionPost.abort();
            query = arg0[0];

            return fetchLocalWords(arg0[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Ranks before the network reply: first the stored choice for this query when online
            // suggestions are on, else the first local word. Next comes the typed query itself,
            // which replaces the first entry if the two match case-insensitively. Local words then
            // fill up to three entries. With a stored choice S for "ram", this gives S, ram.
            offlineWords = new ArrayList<String>(result);
            String pref = prefs.getString(query.toLowerCase(), "NULL");
            candidates = new ArrayList<Candidate>();

            if (!pref.equals("NULL") && userSettings.isOnlineEnabled()) {
                candidates.add(new Candidate(pref, CandidateSource.LOCAL));
            } else if (offlineWords.size() > 0) {
                candidates.add(new Candidate(offlineWords.get(0), CandidateSource.OFFLINE));
            }

            if (candidates.size() > 0 && candidates.get(0).text.toLowerCase().equals(query.toLowerCase())) {
                candidates.set(0, new Candidate(query, CandidateSource.LOCAL));
            } else {
                candidates.add(new Candidate(query, CandidateSource.LOCAL));
            }

            for (String word : offlineWords) {
                if (!containsCandidate(word) && candidates.size() < 3) {
                    candidates.add(new Candidate(word, CandidateSource.OFFLINE));
                }
            }

            if (userSettings.isOnlineEnabled()) {
                updateCompletions(query);
            }

            // server suggestions request
            Request<String> req = new StringRequest(Request.Method.POST, suggestionUrl, new SuggestionResponseListener(), new SuggestionErrorListener()) {

                @Override
                protected Map<String, String> getParams() {

                    // Posting parameters to the url
                    Map<String, String> params = new HashMap<String, String>();
                    // getParams runs when Volley builds the request body and reads the query from
                    // this task's field.
                    params.put("text", query);
                    params.put("itc", getResources().getString(R.string.api_language_code));
                    params.put("num", "5");

                    return params;
                }
            };

            // The tag lets requestSuggestions cancel this request when the next key arrives; the
            // form asks for five words in the language code from resources.
            req.setTag("REQUEST_TAG");
            requestQueue.add(req);
        }

        public ArrayList<String> fetchLocalWords(String query) {
            // Returns a new empty list, so offlineWords stays empty and candidates come from the
            // stored choice, the query and the network.
            return new ArrayList<String>();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            // Clears the loading state, because onPostExecute does not run for a cancelled task.
            super.onCancelled();
            if (suggestionBar != null) {
                suggestionBar.setIsLoading(false);
            }
        }

        class SuggestionResponseListener implements Response.Listener<String> {
            @Override
            public void onResponse(String response) {
                // A body that is not a JSON array leaves jArr null, which onSuggestionsReceived
                // treats like a network failure.
                JSONArray jArr = null;
                try {
                    jArr = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuggestionsReceived(query, jArr);
            }
        }

        class SuggestionErrorListener implements Response.ErrorListener {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Passes any Volley error on as a null response, which marks the bar offline.
                onSuggestionsReceived(query, null);
            }
        }

    }

    class TextCommitListener implements SpeechResultListener {

        @Override
        public void onSpeechResult(String result) {
            // Commits recognised speech through the connection captured in onStartInput, with the
            // cursor after the text.
            inputConnection.commitText(result, 1);
        }

    }

    // UpLoad THREAD
    private class UploadTask extends AsyncTask<String, Integer, JSONObject> {
        // taken on the main thread, which learns words while the upload runs
        private final JSONArray sentWords = learnedWords;
        /**
         * sentCount and sentData are taken together with sentWords when the task object is
         * created, so the posted text and the later removal cover the same entries.
         */
        private final int sentCount = learnedWords.length();
        private final String sentData = learnedWords.toString();

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // Runs off the UI thread. A failure in the rating counter is ignored so the upload
            // still happens, and any upload exception yields null.
            try {
                updateRatingCounter();
            } catch (Exception e) {

            }

            try {
                return uploadData();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Only a reply whose result field equals "success" removes entries: the first
            // sentCount items of the snapshot array, so words learned during the upload stay. If
            // learnedWords was replaced in the meantime, only the old array is trimmed. A missing
            // result field throws JSONException, which is logged, and uploadPending is reset in
            // every case.
            try {
                if (result != null && result.get("result").equals("success")) {
                    for (int i = 0; i < sentCount; i++) {
                        sentWords.remove(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            uploadPending = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        public JSONObject uploadData() {

            // Posts the learned-word JSON and the user id as UTF-8 form fields through the shared
            // client. An IOException, a missing response or entity, or a body that is not a JSON
            // object gives null.
            HttpEntityEnclosingRequestBase post = new HttpPost("https://upload.example/api/hindi/v1/add");

            HttpResponse response;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("data", sentData));
                nameValuePairs.add(new BasicNameValuePair("id", userSettings.getUserId()));

                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                response = httpClient.execute(post);
            } catch (IOException e) {
                return null;
            }

            if (response == null) {
                return null;
            }

            try {
                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    return null;
                }
                return new JSONObject(EntityUtils.toString(entity));

            } catch (Exception e) {
                return null;
            }

        }

    }

}
