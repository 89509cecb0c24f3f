/*
 * Lists saved images from an app folder on external storage in a two-column grid, newest first.
 * loadImages fills imageItems and installs a fresh PhotoAdapter, which reads that list by
 * position. Tapping an image outside selection mode stores its file in ShareData and opens
 * ActivityOutput. The delete button removes the file from disk and reloads the whole list. In
 * selection mode each cell shows a checkbox whose state is written back into its ImageItem.
 */
package com.velvivel.allfolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.lymaker.velvivel.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint({"WrongConstant"})
public class PhotoCreationFragment extends Fragment {
    RecyclerView recyclerView;
    View rootView;
    ArrayList<ImageItem> imageItems = new ArrayList<>();
    // When true, cells show checkboxes instead of delete buttons, and image taps do nothing.
    boolean selectionMode = false;
    PhotoAdapter adapter;

    // Rebuilds everything from disk, reading the folder <external storage>/<app_name>/<images>/
    // built from the two string resources. Every item starts unselected, so a reload drops any
    // checkbox state, and the new layout manager and adapter return the grid to its top.
    public void loadImages() {
        this.imageItems.clear();
        String path = Environment.getExternalStorageDirectory().toString();
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        sb.append(getResources().getString(R.string.app_name));
        sb.append("/");
        sb.append(getResources().getString(R.string.images));
        sb.append("/");
        File directory = new File(path + sb.toString());
        // Creating the folder first lets a first run list an empty folder instead of a missing
        // one.
        directory.mkdirs();

        File[] files = directory.listFiles(new FilenameFilter() {

            @Override // java.io.FilenameFilter
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so photo.jpg is listed but PHOTO.JPG is not.
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
            }
        });
        // listFiles returns null when the folder cannot be read
        if (files == null) {
            files = new File[0];
        }
        if (files != null && files.length > 0) {
            try {
                if (files.length > 1) {
                    Arrays.sort(files, new Comparator<File>() {

                        // Newest first by modification time. For f1 at 5000 ms and f2 at 3000 ms
                        // it returns -1, placing f1 first, and equal times return 0; comparing
                        // instead of subtracting avoids casting a long difference to int.
                        public int compare(File f1, File f2) {
                            long lastModifiedTime1 = f1.lastModified();
                            long lastModifiedTime2 = f2.lastModified();
                            if (lastModifiedTime2 < lastModifiedTime1) {
                                return -1;
                            }
                            if (lastModifiedTime1 < lastModifiedTime2) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (File file : files) {
            ImageItem imageItem = new ImageItem();
            imageItem.setFile(file);
            imageItem.setSelected(false);
            this.imageItems.add(imageItem);
        }
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new PhotoAdapter(getActivity());
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflator.inflate(R.layout.activity_my_photo_creation, container, false);

        this.recyclerView = this.rootView.findViewById(R.id.Rvfilelist);
        // recyclerView is assigned before loadImages because loadImages attaches the layout
        // manager and adapter to it.
        loadImages();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Reads the outer fragment's imageItems directly; loadImages clears and refills that same list
    // and then builds a new adapter, so the adapter and the list always match.
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        private LayoutInflater inflater;

        public PhotoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBox;
            public ImageView image;
            RelativeLayout deleteButton;

            private PhotoViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.imgShape);
                this.deleteButton = itemView.findViewById(R.id.imgdelete);
                this.checkBox = itemView.findViewById(R.id.checkbox);
            }
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Binding one cell sits in a single try, so a failure such as a file outside the
            // FileProvider's configured paths leaves that cell partly bound and is only logged.
            try {
                String packageName = PhotoCreationFragment.this.getActivity().getPackageName();
                // Glide loads a FileProvider content URI rather than the raw path, and the
                // authority packageName + ".provider" must match a declared provider.
                Glide.with(PhotoCreationFragment.this.getActivity()).load(FileProvider.getUriForFile(PhotoCreationFragment.this.getActivity(), packageName + ".provider", PhotoCreationFragment.this.imageItems.get(position).getFile())).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        if (!PhotoCreationFragment.this.selectionMode) {
                            // ShareData must be set before the start, since ActivityOutput reads
                            // it in onCreate; a file there takes priority over any bitmap left
                            // from earlier.
                            ShareData.getInstance().file = PhotoCreationFragment.this.imageItems.get(position).file;
                            PhotoCreationFragment.this.startActivity(new Intent(PhotoCreationFragment.this.getActivity(), ActivityOutput.class));
                        }
                    }
                });
                if (PhotoCreationFragment.this.selectionMode) {
                    // Selection mode swaps the delete button for a checkbox.
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
                // The checkbox is set from the item on every bind because recycled holders keep
                // the previous cell's checked state.
                if (PhotoCreationFragment.this.imageItems.get(position).selected) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override // android.widget.CompoundButton.OnCheckedChangeListener
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The listener captures the bind position and writes the new state into
                        // that item.
                        PhotoCreationFragment.this.imageItems.get(position).setSelected(isChecked);
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result of delete is not checked; a file that could not be deleted
                        // simply reappears after the reload.
                        PhotoCreationFragment.this.imageItems.get(position).getFile().delete();
                        PhotoCreationFragment.this.loadImages();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One cell per ImageItem.
            return PhotoCreationFragment.this.imageItems.size();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(this.inflater.inflate(R.layout.filelistitem, parent, false));
        }


    }
}
