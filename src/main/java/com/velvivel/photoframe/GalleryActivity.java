/*
 * Lets the user pick a device image and hand it to uCrop for cropping. loadImages queries
 * MediaStore for every image, newest first by date taken. It fills photos with one item per image,
 * and folders with one item per bucket display name holding that bucket's paths. updateLayout
 * shows either the flat photo grid or the folder list, and the All header toggles between them. A
 * tapped photo goes to uCrop, and a successful crop result is forwarded to CropActivity; a tapped
 * folder starts SubFolderActivity with that folder's index in the static folders list.
 */
package com.velvivel.photoframe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.velvivel.AdManager;
import com.velvivel.photoframe.model.PhotoItem;
import com.lymaker.velvivel.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayout allContainer;
    ImageView allImage;
    /**
     * One item per image row, holding only its path, in query order. It is rebuilt by each
     * loadImages call and handed to PhotoAdapter by reference.
     */
    public ArrayList<PhotoItem> photos = new ArrayList<>();
    /**
     * Static, so its contents belong to the class rather than to one activity instance. Each item
     * carries a bucket name and that bucket's paths, and folders are ordered by where each
     * bucket's first image appears.
     */
    public static ArrayList<PhotoItem> folders = new ArrayList<>();
    /**
     * folderFound tells whether the current cursor row's folder is already listed; each row starts
     * with false.
     */
    boolean gridMode = true, folderFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        recyclerView = findViewById(R.id.rv_gallery);
        allContainer = findViewById(R.id.llAll);
        allImage = findViewById(R.id.ivAll);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String[] storage_permissions = {
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
        };
        // Asks for both storage permissions only when one is missing. Request code 101 is matched
        // in onRequestPermissionsResult, which reloads the images once the grant arrives.
        if (!AdManager.hasPermissions(this, storage_permissions)) {
            ActivityCompat.requestPermissions(this, storage_permissions, 101);
        }
        // Runs whether or not permission was just requested, so the lists fill now if access
        // already exists and are rebuilt after a later grant.
        loadImages();
        allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the photo grid and the folder list. The arrow shows ic_up while
                // folders are listed and ic_down while the grid is shown.
                if (gridMode) {
                    allImage.setImageResource(R.drawable.ic_up);
                    gridMode = false;
                    updateLayout();
                } else {
                    allImage.setImageResource(R.drawable.ic_down);
                    gridMode = true;
                    updateLayout();
                }
            }
        });
        setupLayout();
    }

    private void setupLayout() {
    }

    public void loadImages() {
        // Both lists are cleared first, so a second call, such as the one after a permission
        // grant, doesn't duplicate entries.
        photos.clear();
        folders.clear();

        final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Selects only the file path and bucket name columns, with no filter, sorted by DATE_TAKEN
        // descending. That order carries into photos and into each folder's path list, so a
        // folder's first path is its newest image.
        final Cursor cursor = getApplicationContext().getContentResolver().query(images,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"
        );
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Each row adds one photo, then either appends its path to the folder with the same bucket
        // name or starts a new folder. Example: rows A in Camera, B in Screenshots and C in Camera
        // give Camera with A and C, then Screenshots with B.
        while (cursor.moveToNext()) {
            folderFound = false;
            String absolutePathOfImage = cursor.getString(column_index_data);
            Log.e("Column", absolutePathOfImage);
            Log.e("Folder", String.valueOf(cursor.getString(column_index_folder_name)));
            PhotoItem photoItem = new PhotoItem();
            photoItem.setPath(absolutePathOfImage);
            photos.add(photoItem);

            // For the first row, folders is empty, so the loop doesn't run and that row creates
            // the first folder.
            int folderIndex = 0;
            // Linear search by bucket name, stopping at the first match. TextUtils.equals treats
            // two null names as equal, so images without a bucket name share one folder.
            for (int i = 0; i < folders.size(); i++) {
                if (TextUtils.equals(folders.get(i).getFolderName(), cursor.getString(column_index_folder_name))) {
                    folderFound = true;
                    folderIndex = i;
                    break;
                } else {
                    folderFound = false;
                }
            }

            if (folderFound) {
                ArrayList<String> paths = new ArrayList<>();
                // Copies the existing paths into a new list, adds this one, and replaces the
                // folder's list with it, instead of adding to the list returned by getPaths.
                paths.addAll(folders.get(folderIndex).getPaths());
                paths.add(absolutePathOfImage);
                folders.get(folderIndex).setPaths(paths);
            } else {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(absolutePathOfImage);
                PhotoItem folderItem = new PhotoItem();
                folderItem.setFolderName(cursor.getString(column_index_folder_name));
                folderItem.setPaths(paths);
                folders.add(folderItem);
            }
        }
        cursor.close();

        // Rebinds whichever mode is active to the freshly built lists.
        updateLayout();

    }

    /**
     * Builds a new layout manager and adapter on every call, rather than notifying the existing
     * adapter. Grid mode shows photos in three columns, and list mode shows folders in one
     * vertical column.
     */
    public void updateLayout() {
        if (gridMode) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            PhotoAdapter adapter = new PhotoAdapter(this, photos);
            recyclerView.setAdapter(adapter);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            FolderAdapter adapter = new FolderAdapter(this, folders);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Keeps the list passed to its constructor, not a copy; the field's initial empty list is
     * replaced straight away.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        ArrayList<PhotoItem> photos = new ArrayList<>();
        private Context context;

        public PhotoAdapter(Context context, ArrayList<PhotoItem> photos) {
            this.context = context;
            this.photos = photos;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_adapter_allphotos, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull PhotoViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Stops any animation still running on the cell when it leaves the window, so a
            // recycled view doesn't carry it on.
            holder.itemView.clearAnimation();
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Load the image without disk or memory caching
            com.bumptech.glide.RequestBuilder<?> request = Glide.with(context).load(new File(photos.get(position).getPath()));
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            request.skipMemoryCache(true);
            request.into(holder.imageView);

            // The listener uses the position captured at bind time, so a tap reads photos at that
            // index.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Uri resultUri = Uri.fromFile(new File(photos.get(position).getPath()));
                    // The original file is handed to uCrop as the source; only the cropped result
                    // is written elsewhere.
                    openCrop(resultUri);
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_image);
            }
        }

        private void openCrop(@NonNull Uri uri) {
            // Every crop writes to the same SampleCropImage file in the cache directory, so each
            // crop overwrites the previous output.
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));
            uCrop = configureCrop(uCrop);
            // uCrop starts its activity for a result with UCrop.REQUEST_CROP, which is the code
            // onActivityResult checks.
            uCrop.start(GalleryActivity.this);
        }

        private UCrop configureCrop(@NonNull UCrop uCrop) {
            UCrop.Options options = new UCrop.Options();
            // Hides the bottom control bar and keeps the crop frame from being resized freely.
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            options.setAllowedGestures(0, 2, 0);
            uCrop.withOptions(options);
            return uCrop;
        }
    }

    /**
     * Vertical list of folders, where each row shows the bucket name, its image count and its
     * first, newest image.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
        ArrayList<PhotoItem> folders = new ArrayList<>();
        private Context context;

        public FolderAdapter(Context context, ArrayList<PhotoItem> folders) {
            this.context = context;
            this.folders = folders;
        }

        @NonNull
        @Override
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v_adapter_photosfolder, parent, false);
            return new FolderViewHolder(view);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull FolderViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            holder.itemView.clearAnimation();
        }

        @Override
        public void onBindViewHolder(@NonNull FolderViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.titleView.setText(folders.get(position).getFolderName());
            // Appending an empty string turns the count into text. An int passed directly to
            // setText would be read as a string resource id.
            holder.countView.setText(folders.get(position).getPaths().size() + "");
            // Show the folder's first image as its thumbnail, uncached
            com.bumptech.glide.RequestBuilder<?> request = Glide.with(context).load(new File(folders.get(position).getPaths().get(0)));
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            request.skipMemoryCache(true);
            request.into(holder.thumbView);

            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SubFolderActivity.class);
                    // Passes the folder's index in the static folders list under the key value,
                    // not the folder itself.
                    intent.putExtra("value", position);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        public class FolderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, countView;
            ImageView thumbView;

            public FolderViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_folder);
                countView = itemView.findViewById(R.id.tv_folder2);
                thumbView = itemView.findViewById(R.id.iv_image);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the first
        // entry of the array that was requested.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69: crop request, 96: crop error result
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The output Uri points at the SampleCropImage cache file and is passed to
            // CropActivity as the intent data.
            Uri resultUri = UCrop.getOutput(data);
            Intent intent = new Intent(GalleryActivity.this, CropActivity.class);
            intent.setData(resultUri);
            startActivity(intent);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // uCrop puts the error in the result data, and its message is shown as a short toast.
            final Throwable cropError = UCrop.getError(data);
            Toast.makeText(GalleryActivity.this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
