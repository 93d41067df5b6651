package q2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.inputmethod.InputConnection;

import com.bumptech.glide.Glide;

import easy.dynamic_stickers.STICKERActivity;
import easy.freekeyboard.gujaratikeyboard.AppConfig;
import easy.freekeyboard.gujaratikeyboard.KeypadSoftKeyboard;
import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The keyboard's sticker panel: a tab per downloaded pack of AppConfig.stickerCache and that pack's
 * images; a tap shares the image to the app in front. The Store button opens the store for this
 * panel's type.
 */
public class StickerPanel {

    private final Context context;
    private final RelativeLayout parent;
    private final String type;
    private View view;
    private GridView grid;
    private LinearLayout packs;
    private TextView empty;
    private boolean loadOnShow;

    public StickerPanel(Context context, RelativeLayout parent) {
        this(context, parent, "sticker");
    }

    protected StickerPanel(Context context, RelativeLayout parent, String type) {
        this.context = context;
        this.parent = parent;
        this.type = type;
    }

    public void init() {
        view = LayoutInflater.from(context).inflate(R.layout.sticker_panel, parent, false);
        grid = view.findViewById(R.id.stickers_grid);
        packs = view.findViewById(R.id.stickers_packs);
        empty = view.findViewById(R.id.stickers_empty);
        empty.setText(type.equals("gif") ? R.string.gif_empty : R.string.sticker_empty);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                AppConfig.imagePath = (String) adapterView.getItemAtPosition(position);
                ((KeypadSoftKeyboard) KeypadSoftKeyboard.serviceInstance).shareToForegroundApp();
            }
        });
        view.findViewById(R.id.stickers_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, STICKERActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        showCachedContent();
    }

    /** Shows the packs already in the cache, or the offer to open the store when there are none. */
    public void showCachedContent() {
        TreeMap<String, ArrayList<String>> cache = new TreeMap<String, ArrayList<String>>(
                type.equals("gif") ? AppConfig.gifCache : AppConfig.stickerCache);
        packs.removeAllViews();
        for (final Map.Entry<String, ArrayList<String>> pack : cache.entrySet()) {
            Button button = new Button(context);
            button.setText(pack.getKey());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPack(pack.getValue());
                }
            });
            packs.addView(button);
        }
        empty.setVisibility(cache.isEmpty() ? View.VISIBLE : View.GONE);
        showPack(cache.isEmpty() ? new ArrayList<String>() : cache.firstEntry().getValue());
    }

    /**
     * Packs come only from the store's downloads, and the caller has just read the download folders
     * again: show what is there, which with nothing downloaded is the offer to open the store.
     */
    public void loadFromNetwork() {
        showCachedContent();
    }

    private void showPack(ArrayList<String> images) {
        grid.setAdapter(new ArrayAdapter<String>(context, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup group) {
                ImageView image = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(context).inflate(R.layout.sticker_item, group, false));
                Glide.with(context).load(getItem(position)).into(image);
                return image;
            }
        });
    }

    public void setLoadOnShow(boolean loadOnShow) {
        this.loadOnShow = loadOnShow;
    }

    public View getView() {
        if (loadOnShow) {
            showCachedContent();
        }
        return view;
    }

    /** Taps share an image rather than type, so the connection is not needed. */
    public void setInputConnection(InputConnection inputConnection) {
    }
}
