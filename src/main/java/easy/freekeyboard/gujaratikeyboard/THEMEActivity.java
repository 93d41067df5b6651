/*
 * Shows a theme picker grid. Each cell shows a theme's icon from the app assets and a radio button
 * that marks the current theme in KeyboardPrefs. Picking a theme saves its index and redraws the
 * grid, calls showKeyboardIfVisible, and sometimes shows an interstitial ad. A global layout
 * listener works out whether the soft keyboard is on screen. It writes the answer to the static
 * KeypadMainActivity.isKeyboardVisible, which the adapter reads back. Ad state lives in static
 * AdManager fields that other screens share, and the loaded flag decides whether a new load is
 * started.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdConfig;
import app.ads.AdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.bumptech.glide.Glide;
import app.prefs.PrefKeys;

public class THEMEActivity extends AppCompatActivity {
    GridView themeGrid;
    private ThemeAdapter themeAdapter;
    private Button showKeyboardButton;
    private FrameLayout rootView;
    public AdConfig adConfig;
    public AdManager adManager;

    private void setupThemeGrid() {
        themeAdapter = new ThemeAdapter(this);
        themeGrid.setAdapter(themeAdapter);
    }
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow flips the soft keyboard's state, so the button both opens and
        // closes it; the layout listener then swaps the button's arrow image.
        imm.toggleSoftInputFromWindow(rootView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void showKeyboardIfVisible() {
        // Depends on the flag that KeyboardVisibilityListener last wrote on a layout pass.
        if (KeypadMainActivity.isKeyboardVisible) {
            showKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeypadMainActivity.class);
        startActivity(intent);
        finish(); // Removes this screen from the back stack
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_h_e_m_e);
        Window window = getWindow();
        window.addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adConfig = new AdConfig();
        adManager = new AdManager();
        // loaded is static, so a loaded ad held from another screen is reused and no new load
        // starts.
        if(!AdManager.loaded) {
            // Load only starts when the id produced by updateAdUnitId differs from the string
            // compared here; otherwise the ad state is left not loaded.
            adManager.init(this,getApplicationContext(),adConfig);
            adManager.updateAdUnitId();
            if (!AdManager.getAdUnitId().equals("ABC")) {
                adManager.loadAd(getApplicationContext());
            }
        }
        showKeyboardButton = findViewById(R.id.show_keyboard);
        showKeyboardButton.setOnClickListener(new ShowKeyboardClickListener());
        rootView = findViewById(R.id.root_view);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener());
        KeyboardPrefs.getInstance(this);
        themeGrid = findViewById(R.id.store_grid);
        setupThemeGrid();
    }
    class ShowKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showKeyboard();
        }
    }

    class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            // Height hidden below the visible frame. For example, a 2000 px root with a visible
            // bottom of 1200 px gives 800 px, which is over the 300 px threshold, so the keyboard
            // counts as shown. A bottom of 1900 px gives 100 px, which counts as hidden.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight > screenHeight * 0.15) { // keyboard is visible
                KeypadMainActivity.isKeyboardVisible = true;
                showKeyboardButton.setBackground(getResources().getDrawable(R.drawable.popup_down));
            } else { // keyboard is not visible
                KeypadMainActivity.isKeyboardVisible = false;
                showKeyboardButton.setBackground(getResources().getDrawable(R.drawable.popup_up));
            }
        }
    }

    public class ThemeAdapter extends BaseAdapter {
        private KeyboardPrefs prefs;
        private Context context;
        /**
         * Stays -1 when the current theme is not in the list, because indexOf returns -1; then no
         * radio button is checked.
         */
        private int selectedIndex = -1;
        private SharedPreferences sharedPrefs;
        private SharedPreferences.Editor prefsEditor;
        private LayoutInflater inflater;
        class ThemeViewHolder{
            ImageView icon;
            RadioButton radioButton;
            FrameLayout frame;
        }

        public ThemeAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = KeyboardPrefs.getInstance(this.context);
            this.selectedIndex = this.prefs.themes.indexOf(this.prefs.getCurrentTheme());
            sharedPrefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
            prefsEditor = sharedPrefs.edit();
        }

        @Override
        public int getCount() {
            return this.prefs.themes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.prefs.themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ThemeViewHolder holder;
            View rowView;
            // Rows are recycled. Child views are looked up once and kept in the tag, so binding a
            // reused row skips findViewById.
            if (convertView == null) {
                holder = new ThemeViewHolder();
                rowView = inflater.inflate(R.layout.theme_element, null);
                holder.icon = rowView.findViewById(R.id.imageView);
                holder.radioButton = rowView.findViewById(R.id.radiobtn);
                holder.frame = rowView.findViewById(R.id.flfrm);
                rowView.setTag(holder);
            } else {
                holder = (ThemeViewHolder) convertView.getTag();
                rowView = convertView;
            }
            // Tile size in pixels comes from prefs. On first use both are 0, so 270 × 190 is
            // stored and used. A stored width of 0 is treated as unset.
            int width = sharedPrefs.getInt("thmw",0);
            int height = sharedPrefs.getInt("thmh",0);
            if(width==0){
                width = 270;
                height = 190;
                prefsEditor.putInt("thmw",270);
                prefsEditor.putInt("thmh",190);
                prefsEditor.commit();
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            holder.frame.setLayoutParams(param);
            try {
                // The asset path is built from the theme name, for example themes/<name>/icon.png.
                // Glide loads it asynchronously, so the catch only covers errors raised during
                // this call.
                String iconPath = "file:///android_asset/themes/" + prefs.themes.get(position) + "/icon.png";
                Glide.with(this.context).load(iconPath).into(holder.icon);
            }catch (Exception e){
                e.printStackTrace();
            }
            // A new listener is set on every bind because each one captures its row's position.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeAdapter.this.selectedIndex = position;
                    ThemeAdapter.this.prefs.setCurrentTheme(position);
                    showKeyboardIfVisible();
                    // Redrawing rebinds every visible row, so the check below moves the tick to
                    // the new position and clears the old one.
                    ThemeAdapter.this.notifyDataSetChanged();
                    // An ad is shown only when randomIndex(1) returns 0 and a shared ad is both
                    // present and marked loaded.
                    if(adConfig.randomIndex(1)==0 && AdManager.interstitialAd !=null && AdManager.loaded){
                        try {
                            AdManager.interstitialAd.show(THEMEActivity.this);
                            AdManager.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    super.onAdDismissedFullScreenContent();
                                    // Clears the shared flag and starts the next load, so a later
                                    // tap or screen can show a fresh ad.
                                    AdManager.loaded = false;
                                    adManager.loadAd(getApplicationContext());
                                }
                                @Override public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // No new load starts here; the cleared flag makes the next
                                    // THEMEActivity onCreate start one.
                                    AdManager.loaded = false;
                                }
                            });
                        } catch (Exception ignored) {

                        }
                    }
                }
            });
            // Both branches are needed because a recycled row keeps the checked state of the
            // position it showed before.
            if (this.selectedIndex != position) {
                holder.radioButton.setChecked(false);
            } else {
                holder.radioButton.setChecked(true);
            }

            return rowView;
        }
    }
}
