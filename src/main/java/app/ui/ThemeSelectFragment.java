/*
 * Shows a grid of keyboard themes, each with a radio button, plus a button that toggles the soft
 * keyboard. The context and root frame are static and set in onCreateView, so the static keyboard
 * helpers work only after a view has been created. A global layout listener on the root frame
 * compares the visible window area with the root height to decide whether the keyboard is up. It
 * stores that result in KeypadMainActivity.isKeyboardVisible and swaps the button's arrow image.
 * Choosing a theme saves it through KeyboardPrefs and toggles the keyboard when it is up.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import easy.freekeyboard.gujaratikeyboard.KeyboardPrefs;
import easy.freekeyboard.gujaratikeyboard.KeypadMainActivity;
import easy.freekeyboard.gujaratikeyboard.R;
import com.bumptech.glide.Glide;
import app.prefs.PrefKeys;

@SuppressLint("NewApi")
public class ThemeSelectFragment extends BaseKeyboardFragment {

    /**
     * Static fields, replaced on each onCreateView. They hold the current activity and the current
     * root frame.
     */
    public static Context context;

    private static FrameLayout rootView;

    private Button showKeyboardButton;
    private ThemeAdapter themeAdapter;
    private GridView themeGrid;
    /**
     * Created with the fragment, so the same instance is passed to the add call in onCreateView
     * and to the remove call in onDestroyView.
     */
    private KeyboardLayoutListener layoutListener = new KeyboardLayoutListener();

    /**
     * Static accessors that the inner classes use to reach the fragment's private fields.
     */
    static Button getShowKeyboardButton(ThemeSelectFragment fragment) {
        return fragment.showKeyboardButton;
    }

    static FrameLayout getRootFrame() {
        return rootView;
    }

    /**
     * Toggling shows the keyboard when hidden and hides it when shown.
     */
    public static void toggleSoftKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(rootView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Any exception, including one from a null context or root frame, is swallowed, and nothing
     * else happens.
     */
    public static void hideSoftKeyboard() {
        try {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while isKeyboardVisible is true, so the toggle below hides a shown keyboard. When
     * the flag is false, nothing is done.
     */
    public static void showKeyboardIfVisible() {
        if (KeypadMainActivity.isKeyboardVisible) {
            toggleSoftKeyboard();
        }
    }

    private void setupThemeGrid() {
        // Uses the static context, which onCreateView sets before calling this method.
        ThemeAdapter adapter = new ThemeAdapter(context);
        this.themeAdapter = adapter;
        this.themeGrid.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_select, container, false);
        context = getActivity();
        rootView = view.findViewById(R.id.root_view);
        // Registered on each view creation. After that, every global layout pass re-evaluates
        // whether the keyboard is visible.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        KeyboardPrefs.getInstance(context);
        this.themeGrid = view.findViewById(R.id.store_grid);
        setupThemeGrid();
        this.showKeyboardButton = view.findViewById(R.id.show_keyboard);
        this.showKeyboardButton.setOnClickListener(new ShowKeyboardClickListener());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Added through the view, the listener now sits in the window's observer.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroyView();
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            ThemeSelectFragment.getRootFrame().getWindowVisibleDisplayFrame(rect);
            int rootHeight = ThemeSelectFragment.getRootFrame().getRootView().getHeight();
            // Example: with a root height of 2000 px, the keyboard counts as shown only when the
            // visible frame ends more than 300 px above the bottom. A smaller gap counts as
            // hidden.
            if (rootHeight - rect.bottom > rootHeight * 0.15D) {
                KeypadMainActivity.isKeyboardVisible = true;
                ThemeSelectFragment.getShowKeyboardButton(ThemeSelectFragment.this).setBackground(context.getResources().getDrawable(R.drawable.popup_down));
            } else {
                KeypadMainActivity.isKeyboardVisible = false;
                ThemeSelectFragment.getShowKeyboardButton(ThemeSelectFragment.this).setBackground(context.getResources().getDrawable(R.drawable.popup_up));
            }
        }
    }

    class ShowKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ThemeSelectFragment.toggleSoftKeyboard();
        }
    }

    public class ThemeAdapter extends BaseAdapter {
        private Context context;
        private SharedPreferences.Editor editor;
        private LayoutInflater inflater;
        private SharedPreferences prefs;
        /**
         * Index of the checked theme, overwritten in the constructor.
         */
        private int selectedPosition = -1;
        private KeyboardPrefs themeManager;

        public ThemeAdapter(Context context) {
            this.context = context;
            this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            this.themeManager = KeyboardPrefs.getInstance(this.context);
            // indexOf returns -1 when the current theme is not in the list, which leaves every
            // radio button unchecked.
            this.selectedPosition = this.themeManager.themes.indexOf(this.themeManager.getCurrentTheme());
            this.prefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
            this.editor = this.prefs.edit();
        }

        static KeyboardPrefs getThemeManager(ThemeAdapter adapter) {
            return adapter.themeManager;
        }

        static void setSelectedPosition(ThemeAdapter adapter, int position) {
            adapter.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return this.themeManager.themes.size();
        }

        @Override
        public Object getItem(int position) {
            return this.themeManager.themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            ThemeViewHolder holder;
            View rowView;

            if (oldView == null) {
                holder = new ThemeViewHolder();
                rowView = inflater.inflate(R.layout.theme_element, null);
                holder.imageView = rowView.findViewById(R.id.imageView);
                holder.radioButton = rowView.findViewById(R.id.radiobtn);
                holder.frameLayout = rowView.findViewById(R.id.flfrm);
                rowView.setTag(holder);
            } else {
                rowView = oldView;
                holder = (ThemeViewHolder) oldView.getTag();
            }

            // Cell size in pixels is read from preferences. A stored width of 0, which is also the
            // default, makes this store 270 by 190 and use that size.
            int width = prefs.getInt("thmw", 0);
            int height = prefs.getInt("thmh", 0);

            if (width == 0) {
                width = 270;
                height = 190;

                editor.putInt("thmw", width);
                editor.putInt("thmh", height);
                editor.commit();
            }

            // Gives every cell's frame the same fixed pixel size.
            holder.frameLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            try {
                // Each theme's icon is loaded by theme name from the themes folder in the app's
                // assets. Any exception is only logged.
                String filePath = "file:///android_asset/themes/" + themeManager.themes.get(position) + "/icon.png";
                Glide.with(context).load(filePath)
                        .into(holder.imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebound on each call, so a reused cell selects the theme at its current position.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the selection, saves it as the current theme, toggles the keyboard
                    // if it is up, then redraws so only this cell stays checked.
                    ThemeSelectFragment.ThemeAdapter.setSelectedPosition(ThemeSelectFragment.ThemeAdapter.this, position);
                    ThemeSelectFragment.ThemeAdapter.getThemeManager(ThemeSelectFragment.ThemeAdapter.this).setCurrentTheme(position);
                    ThemeSelectFragment.showKeyboardIfVisible();
                    ThemeSelectFragment.ThemeAdapter.this.notifyDataSetChanged();
                }
            });

            // The checked state is set on every bind because a recycled cell may still carry its
            // previous row's state.
            if (selectedPosition != position) {
                holder.radioButton.setChecked(false);
            } else {
                holder.radioButton.setChecked(true);
            }
            return rowView;
        }

        class ThemeViewHolder {
            ImageView imageView;
            RadioButton radioButton;
            FrameLayout frameLayout;
        }

    }

}
