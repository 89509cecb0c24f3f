/*
 * Shows a list of WallpaperItem entries as cards, each loading its image from the item's path with
 * Glide. The creating screen passes in the list, a Context for Glide and a CakeClickListener. A
 * tap on a card reports only the list index, so the listener looks the item up in its own copy of
 * the same list.
 */
package com.velvivel.photoframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvivel.Wallpaper.WallpaperItem;

import com.lymaker.velvivel.R;

import java.util.ArrayList;

public class CakeAdapter extends RecyclerView.Adapter<CakeAdapter.CakeViewHolder> {
    /**
     * Stored by reference, so changes the caller makes to the list appear after a notify call on
     * this adapter.
     */
    private ArrayList<WallpaperItem> cakes;
    Context context;
    CakeClickListener listener;

    public CakeAdapter(ArrayList<WallpaperItem> cakes, Context context, CakeClickListener listener) {
        this.context = context;
        this.cakes = cakes;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CakeViewHolder cakeViewHolder, final int position) {
        WallpaperItem item = cakes.get(position);

        // Glide cancels any earlier load into the same ImageView, so a recycled holder does not
        // keep the previous item's image.
        Glide.with(context).load(item.getPath()).into(cakeViewHolder.cakeImage);
        cakeViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not the item itself.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cakes.size();
    }

    @Override
    public CakeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v_cake_list, viewGroup, false);

        return new CakeViewHolder(itemView);
    }

    /**
     * Implemented by the owning screen, which gets an index into the list given to the
     * constructor.
     */
    public interface CakeClickListener {
        public void onItemClick(int position);
    }

    public class CakeViewHolder extends RecyclerView.ViewHolder {
        ImageView cakeImage;
        CardView card;

        public CakeViewHolder(View itemView) {

            super(itemView);

            card = itemView.findViewById(R.id.cardMain);
            cakeImage = itemView.findViewById(R.id.ivCake);

            ProgressBar pb = itemView.findViewById(R.id.progress);
        }
    }

}
