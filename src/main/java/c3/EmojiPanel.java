/*
 * init inflates the layout, finds the grid, wires taps to commit through the input connection and
 * fills the grid from items(). The protected constructor and items() let a subclass use another
 * layout or list. setInputConnection must come before the first tap. With loadOnShow set, getView
 * builds a fresh adapter on each call.
 */
package c3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.view.inputmethod.InputConnection;

import easy.freekeyboard.gujaratikeyboard.R;

import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's emoji panel: a grid of the emoji in R.array.emojis; a tap commits one.
 */
public class EmojiPanel {

    private final Context context;
    private final RelativeLayout parent;
    private final int layout;
    private final int gridId;
    private final int itemLayout;
    private View view;
    private GridView grid;
    private InputConnection inputConnection;
    private boolean loadOnShow;

    public EmojiPanel(Context context, RelativeLayout parent) {
        this(context, parent, R.layout.emoji_panel, R.id.emojis_grid, R.layout.emoji_item);
    }

    /**
     * itemLayout must have a TextView as its root, since ArrayAdapter is given no field id to bind
     * the string into.
     */
    protected EmojiPanel(Context context, RelativeLayout parent, int layout, int gridId, int itemLayout) {
        this.context = context;
        this.parent = parent;
        this.layout = layout;
        this.gridId = gridId;
        this.itemLayout = itemLayout;
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(layout, parent, false);
        grid = view.findViewById(gridId);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                // Reads the string back from the adapter, so it commits exactly what items()
                // returned; the 1 puts the cursor after it.
                inputConnection.commitText((String) adapterView.getItemAtPosition(position), 1);
            }
        });
        load();
    }

    private void load() {
        grid.setAdapter(new ArrayAdapter<String>(context, itemLayout, items()));
    }

    /** What the grid shows; a tap commits the item as it is. */
    protected List<String> items() {
        // Arrays.asList gives a fixed-size list backed by the resource array.
        return Arrays.asList(context.getResources().getStringArray(R.array.emojis));
    }

    public void setLoadOnShow(boolean loadOnShow) {
        this.loadOnShow = loadOnShow;
    }

    public View getView() {
        if (loadOnShow) {
            load();
        }
        return view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
