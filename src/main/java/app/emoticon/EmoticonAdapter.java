/*
 * Supplies a list of strings to an Android adapter view, inflating a fresh row for each position
 * and showing its text cut to 20 characters. showDelete and hideDelete set a shared flag that
 * makes every row's delete icon visible or gone, then ask the view to redraw. Tapping an icon
 * removes that position from the list that EmoticonHistory.getList(context) returns and signals a
 * refresh.
 */
package app.emoticon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;

public class EmoticonAdapter extends BaseAdapter {

    ArrayList<String> items;
    /**
     * Read by getView for every row, so one toggle changes all rows on the next redraw.
     */
    boolean deleteMode = false;
    Context context;
    LayoutInflater inflater;
    SharedPreferences prefs;
    /**
     * Overwritten on each getView call, so it only ever refers to the row built last.
     */
    ViewHolder holder;

    public EmoticonAdapter(Context context, ArrayList<String> items) {

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        prefs.edit();

    }


    public void addItem(String txt) {
        items.add(txt);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException from the ArrayList.
     */
    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * Same value as getCount, the number of strings in items.
     */
    public int itemCount() {
        return getCount();
    }

    public void hideDelete() {
        deleteMode = false;
        this.notifyDataSetChanged();
    }

    public void showDelete() {
        deleteMode = true;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder tmpholder = new ViewHolder();


        // A new row is inflated on each call and the passed convertView is not used.
        View convertview = inflater.inflate(R.layout.emoticustomadapter, null);
        tmpholder.textView = convertview.findViewById(R.id.tv);
        tmpholder.deleteIcon = convertview.findViewById(R.id.ivdeltxt);
        convertview.setTag(tmpholder);
        holder = tmpholder;

        String text = getItem(position);

        if (deleteMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // long entries are cut to 20 characters
        if (text.length() > 20) {
            // A 25-character entry shows its first 20 characters plus "..", 22 in all, while an
            // entry of exactly 20 stays whole.
            text = text.substring(0, 20) + "..";
        }

        holder.textView.setText(text);


        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the row was built is used, so after a removal the
                // rows must be rebuilt before their indexes match again.
                EmoticonHistory.getList(context).remove(position);

                notifyDataSetChanged();
            }

        });
        return convertview;
    }


    private class ViewHolder {
        TextView textView;
        ImageView deleteIcon;

    }
}
