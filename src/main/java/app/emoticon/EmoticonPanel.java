/*
 * init builds the panel once: seven adapters, the first over the recent list from EmoticonHistory
 * and the rest over the Kaomoji arrays, plus one tab button per name in R.array.emoticon_tabs. The
 * grid shows the adapter that the field tab indexes. setInputConnection must be called before a
 * face is tapped, since the click handler commits through it. getView re-sets the current adapter
 * when loadOnShow is set.
 */
package app.emoticon;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.view.inputmethod.InputConnection;

import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The keyboard's emoticon panel: a recent tab and the six Kaomoji lists. A tap commits the face
 * and puts it first in the recent list; the recent tab's delete icons remove entries.
 */
public class EmoticonPanel {

    private final Context context;
    private final RelativeLayout parent;
    private View view;
    private GridView grid;
    private EmoticonAdapter[] adapters;
    /**
     * Index into adapters of the tab being shown; item clicks read the tapped face from this
     * adapter.
     */
    private int tab;
    private InputConnection inputConnection;
    private boolean loadOnShow;

    public EmoticonPanel(Context context, RelativeLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.emoticon_panel, parent, false);
        grid = view.findViewById(R.id.emotis_grid);

        // The Kaomoji adapters get fresh ArrayList copies of their arrays.
        adapters = new EmoticonAdapter[]{
                new EmoticonAdapter(context, EmoticonHistory.getList(context)),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(KaomojiCatalog.faces))),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(HappyKaomojis.faces))),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(LovingKaomojis.faces))),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(CryingKaomojis.faces))),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(ShockedKaomojis.faces))),
                new EmoticonAdapter(context, new ArrayList<String>(Arrays.asList(WinkingKaomojis.faces)))};
        adapters[0].showDelete();
        // every change of the recent list (a tap here, a delete icon there) is written back
        adapters[0].registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                EmoticonHistory.save(context);
            }
        });

        LinearLayout tabs = view.findViewById(R.id.emotis_tabs);
        String[] names = context.getResources().getStringArray(R.array.emoticon_tabs);
        // Button i shows adapters[i], so the names must follow the same order, recent first, and
        // number no more than seven.
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            Button button = new Button(context);
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabs.addView(button);
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                // The face comes from the shown tab. Removing it before inserting at 0 moves a
                // repeat to the front instead of duplicating it: tapping the third recent face
                // makes it first and shifts the first two down.
                String face = adapters[tab].getItem(position);
                inputConnection.commitText(face, 1);
                ArrayList<String> recent = EmoticonHistory.getList(context);
                recent.remove(face);
                recent.add(0, face);
                // Notifying adapter 0 fires the observer registered above, which saves the list.
                adapters[0].notifyDataSetChanged();
            }
        });
        // Opens on the first Kaomoji tab while there is no recent face yet.
        showTab(EmoticonHistory.getList(context).isEmpty() ? 1 : 0);
    }

    private void showTab(int index) {
        tab = index;
        grid.setAdapter(adapters[index]);
    }

    public void setLoadOnShow(boolean loadOnShow) {
        this.loadOnShow = loadOnShow;
    }

    public View getView() {
        if (loadOnShow) {
            // Setting the current tab's adapter again makes the grid redraw from its latest list.
            showTab(tab);
        }
        return view;
    }

    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }
}
