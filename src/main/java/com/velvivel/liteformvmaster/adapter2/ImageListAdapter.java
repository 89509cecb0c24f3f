/*
 * RecyclerView adapter that shows image paths as Glide thumbnails. Tapping a row passes its
 * position and path to the hosting context, which must implement OnImageClickListener.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder> {

    private Context context;
    private OnImageClickListener listener;
    ArrayList<String > paths;

    /**
     * The list is kept as given, not copied. The LayoutInflater fetched here is discarded, and
     * onCreateViewHolder gets a fresh one from the stored context.
     */
    public ImageListAdapter(ArrayList<String> paths, Context context) {
        LayoutInflater.from(context);
        this.context = context;
        this.paths = paths;

        try {
            this.listener = (OnImageClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageListViewHolder holder, final int position) {

        com.bumptech.glide.RequestBuilder<?> request = com.bumptech.glide.Glide.with(context).load(paths.get(position));
        request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        request.into(holder.image);

        // This empty listener is replaced by the next setOnClickListener call, since a view holds
        // only one click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The position is captured at bind, but the path is looked up at click time. If the list
        // changed without a rebind, the path may belong to another item or be out of range.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onItemClick(position,paths.get(position));
                } catch (ClassCastException e) {
                }
            }
        });

    }

    @NonNull
    @Override
    public ImageListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageListViewHolder(LayoutInflater.from(context).inflate(R.layout.imagelist,parent,false));
    }

    class ImageListViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private ImageListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImage);
            // The delete icon is looked up, but no listener is attached to it here.
            ImageView imgDelete = itemView.findViewById(R.id.ivDelete);



        }

    }

    public interface OnImageClickListener {
        void onItemClick(int position,String path);
    }
}
