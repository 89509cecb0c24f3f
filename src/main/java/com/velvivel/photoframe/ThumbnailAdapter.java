/*
 * Shows a row of filter previews, each with its name, a bitmap already filtered by ThumbnailStore,
 * and a border that marks the chosen one. Selection lives in the items' own selected flags, which
 * this adapter rewrites, and in selectedPosition. A tap clears every flag, marks the tapped item,
 * hands its filter to the listener and redraws the whole list so the borders match.
 */
package com.velvivel.photoframe;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.photoframe.model.ThumbnailItem;
import com.lymaker.velvivel.R;

import java.util.List;

/**
 * Thumbnail Adapter
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same list object the caller passes in, so selected flags changed here are visible to the
     * caller.
     */
    private List<ThumbnailItem> thumbnails;
    ThumbnailClickListener listener;
    /**
     * The index last tapped in this adapter. Tapping it again does nothing.
     */
    private int selectedPosition = -1;

    public ThumbnailAdapter(List<ThumbnailItem> thumbnails, ThumbnailClickListener listener) {
        // thumbnails must be non-null, since its size is read here.
        Log.v("THUMBNAILS_ADAPTER", "Thumbnails Adapter has " + thumbnails.size() + " items");
        this.thumbnails = thumbnails;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ThumbnailItem item = thumbnails.get(position);
        Log.v("THUMBNAILS_ADAPTER", "On Bind View Called");
        ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        holder.nameView.setText(item.name);
        holder.thumbnail.setImageBitmap(item.bitmap);

        // Visibility is set both ways on every bind, because a recycled holder may still show the
        // previous item's border.
        if (item.selected) {
            holder.borderView.setVisibility(View.VISIBLE);
        } else {
            holder.borderView.setVisibility(View.GONE);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the bind-time position. selectedPosition starts at -1, so the
                // first tap on any item goes through, even on one already flagged selected.
                if (selectedPosition != position) {
                    // Clears every flag, so at most one item is marked after a tap.
                    for (int i = 0; i < thumbnails.size(); i++) {
                        if (thumbnails.get(i).selected == true) {
                            thumbnails.get(i).selected = false;
                        }

                    }
                    item.selected = true;
                    // The listener is called before the list redraws.
                    listener.onThumbnailSelected(item.filter);
                    selectedPosition = position;
                    // A full refresh rebinds every row, which hides the old border and shows the
                    // new one.
                    notifyDataSetChanged();
                }


            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.v("THUMBNAILS_ADAPTER", "On Create View Holder Called");
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v_list_thumbnail_item, viewGroup, false);
        return new ThumbnailViewHolder(v);
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, borderView;
        public TextView nameView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name);
            borderView = itemView.findViewById(R.id.ivBorder);
        }
    }

    //Interface For Click Listner...
    public interface ThumbnailClickListener {
        /**
         * Receives the filter object of the tapped thumbnail, not its index.
         */
        void onThumbnailSelected(com.zomato.photofilters.imageprocessors.Filter filter);
    }
}
