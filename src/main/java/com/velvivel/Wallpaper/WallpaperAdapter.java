/*
 * Binds a list of wallpaper items to grid cells. Each cell is inflated from the list layout, its
 * picture is loaded by Picasso, and a tap reports the cell's position to the listener the caller
 * supplied. The adapter keeps a reference to the caller's list and does not copy it, so later
 * changes to that list show up on the next bind or count.
 */
package com.velvivel.Wallpaper;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter< WallpaperAdapter.WallpaperViewHolder> {

    private ArrayList<WallpaperItem> wallpapers;
    OnItemClickListener listener;

    public WallpaperAdapter(Activity activity, ArrayList<WallpaperItem> wallpapers, OnItemClickListener listener) {

        this.listener = listener;
        this.wallpapers = wallpapers;
    }


    @Override
    public void onBindViewHolder(final WallpaperViewHolder holder, final int position) {
        WallpaperItem wallpaper = this.wallpapers.get(position);
        holder.cardView.setVisibility(View.VISIBLE);
        // Picasso refuses an empty path; null shows no picture.
        RequestCreator request = Picasso.get().load(wallpaper.getImageUrl().isEmpty() ? null : wallpaper.getImageUrl());
        // Picasso decodes the picture at 250 by 400 pixels rather than at its full size.
        request.resize(250, 400);
        request.into(holder.imageView);
        // Each bind sets a new listener that replaces the old one, so a recycled cell reports the
        // position it was last bound to.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("","" +position);
                listener.onItemClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list, parent, false);
        return new WallpaperViewHolder(view);
    }

    /**
     * Finds the image and card views once per inflated cell, so binds need no view lookups.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder  {
        public ImageView imageView;
        CardView cardView;

        public WallpaperViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.ivCake);
            cardView = view.findViewById(R.id.cardMain);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
