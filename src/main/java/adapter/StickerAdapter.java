/*
 * Adapts a list of StickerItem to a grid. Each tile inflates R.layout.sticker_tile only when no
 * recycled view is offered, then Glide loads the item's url into the tile's image. updateItems and
 * removeItem change the backing list and notify the grid so it redraws.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import easy.freekeyboard.gujaratikeyboard.R;
import model.StickerItem;

/**
 * The store's tiles: each pack's icon, loaded from its url.
 */
public class StickerAdapter extends BaseAdapter {

    Context context;
    ArrayList<StickerItem> items;

    public StickerAdapter(Context context, ArrayList<StickerItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it also show after the
     * next notify.
     */
    public void updateItems(ArrayList<StickerItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when removeItem takes out an earlier item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sticker_tile, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.sticker_tile_image);
        Glide.with(context).load(items.get(position).url).into(image);
        return convertView;
    }
}
