/*
 * RecyclerView adapter that lists image folders, each a Category with a name, a count and Track
 * items. Each row shows the last path segment of the name, the count, and a Glide thumbnail loaded
 * from the first item's title. A tap reports the row position to the hosting context, which must
 * implement OnFolderClickListener.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.liteformvmaster.model.Category;
import com.velvivel.liteformvmaster.model.Track;
import com.lymaker.velvivel.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private OnFolderClickListener listener;
    ArrayList<Category> folders = new ArrayList<>();

    /**
     * Keeps the caller's list rather than a copy. Construction fails with ClassCastException if
     * the context is not an OnFolderClickListener.
     */
    public FolderAdapter(ArrayList<Category> folders,Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.folders = folders;

        try {
            this.listener = (OnFolderClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, final int position) {


        final Category category = folders.get(position);
        // Shows the text after the last slash, so /storage/DCIM/Camera shows Camera. A name with
        // no slash shows in full, because lastIndexOf gives -1 and substring(0) returns the whole
        // string.
        holder.nameText.setText(category.getName().substring(category.getName().lastIndexOf("/")+1));
        holder.countText.setText(category.getCount()+"");
      Log.d("image","" +  new com.google.gson.Gson().toJson(category.getItems()));


        // The first item's title is used as the image path. An empty folder throws on get(0) and
        // lands in the catch, which clears the thumbnail so a recycled row does not keep an older
        // image.
        try {
            com.bumptech.glide.RequestBuilder<?> request = com.bumptech.glide.Glide.with(context).load(((Track) category.getItems().get(0)).getTitle());
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
            request.into(holder.thumbnail);

        }catch (Exception e){
            com.bumptech.glide.Glide.with(context).clear(holder.thumbnail);
        }

        // position is the bind-time value captured here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onFolderClick(position);
                } catch (ClassCastException e) {
                }
            }
        });

    }

    @NonNull
    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(inflater.inflate(R.layout.item_folder,parent,false));
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        private TextView nameText;
        private TextView countText;

        private FolderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            countText = itemView.findViewById(R.id.tvCount);
            thumbnail = itemView.findViewById(R.id.ivImage);

        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }
}
