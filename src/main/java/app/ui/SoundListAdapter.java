/*
 * Lists selectable keyboard sounds with one row per SoundItem, each row having a play button for
 * previewing and a check button for choosing. The chosen row index and its sound resource id are
 * kept in the SETTINGS shared preferences under selpos and soundRes. Every row bind reads selpos
 * to decide which row shows the checked image. All previews share the one MediaPlayer field, so
 * starting a new preview releases the previous player first.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import easy.freekeyboard.gujaratikeyboard.R;

import java.util.ArrayList;

public class SoundListAdapter extends BaseAdapter {

    Context context;
    /**
     * Created in the constructor. Each preview releases it and makes a new player.
     */
    MediaPlayer player;
    /**
     * SETTINGS preferences, read on every getView call and written by the select buttons.
     */
    SharedPreferences prefs;
    ArrayList<SoundItem> sounds;
    LayoutInflater inflater;

    public SoundListAdapter(Context context, ArrayList<SoundItem> sounds) {
        this.context = context;
        this.sounds = sounds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        player = new MediaPlayer();
        prefs = this.context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    @Override
    public SoundItem getItem(int position) {
        return sounds.get(position);
    }

    @Override
    public int getCount() {
        return sounds.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SoundViewHolder holder = null;
        View rowView;
        // Rows are reused. A new row is inflated only when no recycled view is passed in, and its
        // holder is stored as the view's tag.
        if (convertView == null) {
            holder = new SoundViewHolder();
            rowView = inflater.inflate(R.layout.soundlist, null);
            holder.playButton = rowView.findViewById(R.id.ivplay);
            holder.selectButton = rowView.findViewById(R.id.ivsel);
            holder.titleText = rowView.findViewById(R.id.txttext);
            holder.rowLayout = rowView.findViewById(R.id.layout);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (SoundViewHolder) convertView.getTag();
        }

        holder = (SoundViewHolder) rowView.getTag();

        // Even positions get one background colour and odd positions get the other, giving
        // alternating rows.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.drawer_bg_color_normal1));
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.drawer_bg_color_press));

        }
        // selpos defaults to 0, so with nothing saved the first row shows as selected.
        int sel = prefs.getInt("selpos", 0);
        // Row 0 has no play button, so it can be selected but not previewed from the list.
        if (position == 0) {
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.VISIBLE);

        }

        if (position == sel) {
            holder.selectButton.setBackgroundResource(R.drawable.cb_checked);
        } else {
            holder.selectButton.setBackgroundResource(R.drawable.cb_unchecked);
        }

        final SoundItem sound = getItem(position);
        holder.titleText.setText(sound.title);
        // Listeners are set again on every bind, so a reused row plays and saves the item now at
        // its position.
        holder.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (player != null) {
                        // The old player is released before a new one is created. If
                        // MediaPlayer.create returns null, the exception from start is caught and
                        // only logged.
                        player.release();
                    }
                    player = MediaPlayer.create(context, sound.soundResId);
                    player.start();

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
        holder.selectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two separate commits write the index and then the resource id.
                // notifyDataSetChanged then redraws the rows so the checked image moves.
                prefs.edit().putInt("selpos", position).commit();
                prefs.edit().putInt("soundRes", sound.soundResId).commit();
                notifyDataSetChanged();

            }
        });

        return rowView;
    }

    /**
     * Caches a row's views so that a reused row skips the findViewById lookups.
     */
    class SoundViewHolder {
        ImageView playButton;
        ImageView selectButton;
        TextView titleText;
        LinearLayout rowLayout;
    }
}
