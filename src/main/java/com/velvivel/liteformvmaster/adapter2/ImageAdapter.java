/*
 * RecyclerView adapter for a photo picker grid of Track items whose titles are image paths loaded
 * by Glide. Selection lives in two places that the click handler keeps in step. Each Track's
 * selected flag drives the check overlay and padding on bind. MyApp's shared selectedImages list
 * holds the chosen paths in pick order, up to eight. After every tap, including a refused one, the
 * position goes to onImageSelected on the hosting context.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.model.Track;
import com.lymaker.velvivel.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private OnImageSelectListener listener;
    ArrayList<Track> images = new ArrayList<>();

    /**
     * Keeps the caller's list, so the selected flags written here are visible to the caller. The
     * context must implement OnImageSelectListener or construction throws.
     */
    public ImageAdapter(ArrayList<Track> images, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.images = images;

        try {
            this.listener = (OnImageSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        final Track track = images.get(position);
        com.bumptech.glide.RequestBuilder<?> request = com.bumptech.glide.Glide.with(context).load(track.getTitle());
        request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
        request.into(holder.image);

        // Rebinding from the flag keeps recycled rows from showing another item's overlay. The
        // setSelected calls here only rewrite the value just read.
        if (images.get(position).isSelected()) {
            holder.itemLayout.setPadding(8, 8, 8, 8);
            holder.checkOverlay.setVisibility(View.VISIBLE);
            images.get(position).setSelected(true);
        } else {
            holder.checkOverlay.setVisibility(View.GONE);
            holder.itemLayout.setPadding(0, 0, 0, 0);
            images.get(position).setSelected(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overlay visibility, not the Track flag, decides whether this tap deselects or
                // selects.
                if (holder.checkOverlay.getVisibility() == View.VISIBLE) {
                    holder.checkOverlay.setVisibility(View.GONE);
                    holder.itemLayout.setPadding(0, 0, 0, 0);
                    images.get(position).setSelected(false);
                    // Removes the first matching path, so with duplicate titles only one entry
                    // goes per tap.
                    if (MyApp.getInstance().getSelectedImages().contains(images.get(position).getTitle())) {
                        int count = MyApp.getInstance().getSelectedImages().indexOf(images.get(position).getTitle());
                        MyApp.getInstance().getSelectedImages().remove(count);
                    }
                } else {
                    // With eight already chosen, a further tap shows a message and changes
                    // nothing. Because each add happens only below eight, the list stops at eight
                    // through this path.
                    if (MyApp.getInstance().getSelectedImages().size() == 8) {
                        Toast.makeText(context, "Maximum 8 Photos Select", Toast.LENGTH_SHORT).show();
                    } else {
                        holder.itemLayout.setPadding(8, 8, 8, 8);
                        holder.checkOverlay.setVisibility(View.VISIBLE);
                        images.get(position).setSelected(true);
                        MyApp.getInstance().getSelectedImages().add(images.get(position).getTitle());
                    }
                }
                // The listener is called after the shared list changes, so it sees the updated
                // selection.
                try {
                    listener.onImageSelected(position);
                } catch (ClassCastException e) {
                }
            }
        });

    }

    @Override
    public ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_image,parent,false));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        public RelativeLayout checkOverlay;
        public RelativeLayout itemLayout;

        private ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
            checkOverlay = itemView.findViewById(R.id.rl_check);
            itemLayout = itemView.findViewById(R.id.cv_item);
        }

    }

    public interface OnImageSelectListener {
        void onImageSelected(int position);
    }
}
