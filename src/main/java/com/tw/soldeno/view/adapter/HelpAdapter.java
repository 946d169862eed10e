/*
 * Binds two parallel arrays, titles and icon resource ids, to help_item tiles in a RecyclerView.
 * titles sets the item count, so icons must be at least as long. The click listener is attached
 * once per created holder and reads the holder's current adapter position at tap time, so a
 * recycled tile reports the item it shows now. The listener field is read on every tap, so it can
 * be set or replaced at any time.
 */
package com.tw.soldeno.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.soldeno.R;

/**
 * The help tab's tiles: an icon over a title, titles[i] paired with icons[i]. A tap reports the
 * tile's position.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.TileHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private String[] titles;
    private int[] icons;
    private OnItemClickListener onItemClickListener;

    public HelpAdapter(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false);
        final TileHolder holder = new TileHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) while a data change is still
                    // pending; that value is passed on as is.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        // icons[position] must be a drawable resource id; setImageResource loads it on every bind.
        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        TileHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.help_item_icon);
            title = (TextView) itemView.findViewById(R.id.help_item_title);
        }
    }
}
