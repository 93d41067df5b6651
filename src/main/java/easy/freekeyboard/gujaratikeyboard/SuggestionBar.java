/*
 * Rebuilds the row of suggestion TextViews from scratch on every change to the words, the loading
 * flag or the connected flag. A tap on a word sends that word's list position to the service. One
 * status text can follow the words.
 */
package easy.freekeyboard.gujaratikeyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of suggested words above the keys; a tap on a word commits it through the service.
 * While a request runs it shows "…", after a failed one that it is not connected.
 */
public class SuggestionBar extends LinearLayout {

    private KeypadSoftKeyboard service;
    /**
     * Owned copy of the last words shown. The caller's list is copied, not kept.
     */
    private final List<String> suggestions = new ArrayList<String>();
    private boolean loading;
    /**
     * Starts true so that no "not connected" text shows before the first request reports.
     */
    private boolean connected = true;
    private final int textColor;

    public SuggestionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Read once from the saved theme when the bar is built, so this instance does not pick up
        // a theme chosen later.
        textColor = Color.parseColor("#" + KeyboardPrefs.getInstance(context).getTheme().getIconColor());
    }

    public void setService(KeypadSoftKeyboard service) {
        this.service = service;
    }

    /**
     * Null words give an empty bar. The other two arguments do not change what is shown.
     */
    public void showSuggestions(List<String> words, boolean typedWordValid, boolean haveMinimalSuggestion) {
        suggestions.clear();
        if (words != null) {
            suggestions.addAll(words);
        }
        refresh();
    }

    public void clear() {
        showSuggestions(null, false, false);
    }

    public void setIsLoading(boolean isLoading) {
        loading = isLoading;
        refresh();
    }

    public void setInternetConnected(boolean isConnected) {
        connected = isConnected;
        refresh();
    }

    /**
     * Has no effect before setService has been called.
     */
    public void setShowShortcutIcons(boolean show) {
        if (service != null) {
            service.setTopBarVisible(show);
        }
    }

    private void refresh() {
        removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            // Copied to a final local so each click handler keeps its own position. For example,
            // tapping the third word commits candidate 2.
            final int index = i;
            TextView word = addText(suggestions.get(i));
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (service != null) {
                        service.commitCandidate(index);
                    }
                }
            });
        }
        // Not-connected takes priority. With connected false and loading true, only the "not
        // connected" text shows.
        if (!connected) {
            addText(getContext().getString(R.string.not_connected));
        } else if (loading) {
            addText("…");
        }
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        // Width 0 with weight 1 gives every word and the status text an equal share of the row.
        addView(view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
