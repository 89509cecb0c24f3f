/*
 * Shows the images of one gallery folder in a three-column grid, sends a tapped image through
 * UCrop, then passes the cropped result to CropActivity. The folder comes from the int extra
 * "value", an index into the static GalleryActivity.folders list, so that list must hold the index
 * when this screen opens. The inner PhotoAdapter reads that folder's path list for both drawing
 * and taps. Crop results return to onActivityResult because the crop is started with this activity
 * as the caller.
 */
package com.velvivel.photoframe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.velvivel.photoframe.model.PhotoItem;
import com.lymaker.velvivel.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class SubFolderActivity extends AppCompatActivity {
    RecyclerView galleryView;
    /**
     * Index of the folder to show, read from the "value" extra, and 0 when the extra is absent.
     */
    int folderPosition = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // 69 is the crop request code, 96 the crop error result
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // This Uri points at the cache file chosen in startCrop, and CropActivity receives it
            // as the intent data.
            Uri resultUri = UCrop.getOutput(result);
            Intent intent = new Intent(SubFolderActivity.this, CropActivity.class);
            intent.setData(resultUri);
            startActivity(intent);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(result);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_folder);
        folderPosition = getIntent().getIntExtra("value", 0);
        galleryView = findViewById(R.id.rv_gallery);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The adapter holds the same list object as GalleryActivity.folders, together with the
        // folder index.
        PhotoAdapter photoAdapter = new PhotoAdapter(this, GalleryActivity.folders, folderPosition);
        galleryView.setAdapter(photoAdapter);
        galleryView.setLayoutManager(gridLayoutManager);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initialize() {

    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        int folderIndex = 0;
        private Context context;

        public PhotoAdapter(Context context, ArrayList<PhotoItem> items, int folderIndex) {
            this.context = context;
            this.photos = items;
            this.folderIndex = folderIndex;
        }

        @Override
        public int getItemCount() {
            // Returns the path count of the chosen folder, so an empty folder gives an empty grid.
            if (photos.get(folderIndex).getPaths().size() > 0)
                return photos.get(folderIndex).getPaths().size();
            else
                return 0;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder viewHolder, final int position) {
            // Each cell loads the file at its position in the chosen folder's path list.
            RequestBuilder<?> requestBuilder = Glide.with(context)
                    .load(new File(photos.get(folderIndex).getPaths().get(position)));

            // Both disk and memory caches are off, so every bind decodes the file again, including
            // when a cell scrolls back into view.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.skipMemoryCache(true);
            requestBuilder.into(viewHolder.thumbnail);
            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is read again at tap time with the bind-time position and handed to
                    // UCrop as a file Uri.
                    Uri imageUri = Uri.fromFile(new File(photos.get(folderIndex).getPaths().get(position)));
                    startCrop(imageUri);
                }
            });
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View photoView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v_adapter_allphotos, parent, false);
            return new PhotoViewHolder(photoView);
        }

        @Override
        public void onViewDetachedFromWindow(PhotoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops any animation still running on the row before the view goes back to the
            // recycler pool.
            holder.itemView.clearAnimation();
        }

        /**
         * Start crop activity for passed image.
         */

        private void startCrop(@NonNull Uri uri) {
            // Output always goes to one fixed file in the app cache, so each crop replaces the
            // previous result.
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(SubFolderActivity.this.getCacheDir(), "SampleCropImage")));
            uCrop = applyCropOptions(uCrop);
            // Started with the activity rather than a fragment, so the result arrives in
            // SubFolderActivity.onActivityResult under UCrop.REQUEST_CROP.
            uCrop.start(SubFolderActivity.this);
        }

        /**
         * Send crop options and get crop instance.
         *
         * @param uCrop - cropper instance.
         * @return - cropper instance with options.
         */
        private UCrop applyCropOptions(@NonNull UCrop uCrop) {
            final UCrop.Options options = new UCrop.Options();
            // Hides UCrop's bottom control bar, and the next line keeps the crop frame from being
            // resized by dragging.
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            options.setAllowedGestures(0, 2, 0);
            uCrop.withOptions(options);
            return uCrop;
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv_image);
            }
        }
    }
}
