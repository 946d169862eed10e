/*
 * Shows an array of drawable ids as PhotoView tiles in a RecyclerView; the array's length gives
 * the item count. One click listener is set per created row and asks the holder for its current
 * adapter position when tapped, so a recycled row reports the picture it shows now. The listener
 * field is read at tap time, so it can be set after the adapter is attached.
 */
package com.tw.soldeno.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tw.soldeno.R;
import com.tw.soldeno.customview.view.PicturesClickImage.PhotoView;

/**
 * The device pictures grid: one PhotoView (photo_item_iv) per picture id, in the order given. A
 * tap reports the tapped row's view and its position.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {

    public interface PictureClickListener {
        void onItemClick(View view, int position);
    }

    private int[] pictureIds;
    private PictureClickListener clickListener;

    public PictureAdapter(int[] pictureIds) {
        this.pictureIds = pictureIds;
    }

    public void setOnItemClickListener(PictureClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_item, parent, false);
        final PictureHolder holder = new PictureHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return NO_POSITION (-1) between a data change and the
                    // next layout; it is passed on unfiltered.
                    clickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        // Each bind sets the image from pictureIds, replacing whatever picture a recycled row
        // showed before.
        holder.photo.setImageResource(pictureIds[position]);
    }

    @Override
    public int getItemCount() {
        return pictureIds.length;
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        PhotoView photo;

        PictureHolder(View itemView) {
            super(itemView);
            photo = (PhotoView) itemView.findViewById(R.id.photo_item_iv);
        }
    }
}
