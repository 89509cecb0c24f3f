/*
 * Lists videos from an app folder on external storage as a vertical list of thumbnails, newest
 * first. loadVideos scans the folder, deletes files whose names contain "temp", and builds
 * displayPaths, which VideoAdapter renders by position. A tap reads the path and asks AdManager2
 * to show an interstitial. Its completion callback opens PlayVideoActivity for a result, and
 * RESULT_OK on return triggers a rescan.
 */
package com.velvivel.allfolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.velvivel.AdManager2;
import com.velvivel.liteformvmaster.activities.PlayVideoActivity;
import com.lymaker.velvivel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class VideoFragment extends Fragment {
    // Fields
    private ArrayList<String> displayPaths = new ArrayList<>();
    View rootView;

    private VideoAdapter adapter;
    private File[] allFiles = null;
    private RecyclerView rvVideo;
    private TextView tvError;
    private ArrayList<String> videoPaths = new ArrayList<>();

    /**
     * Scales sizes from a 1080 by 1920 reference. On a 720 by 1280 screen, the width is
     * 70*720/1080 = 46 px, the height 70*1280/1920 = 46 px and the left margin 40*720/1080 = 26
     * px, with integer division dropping the fractions.
     */
    public void setupLayoutParams() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;


        int buttonSize = (screenWidth * 70) / 1080;


        int buttonHeight = (screenHeight * 70) / 1920;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonHeight);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins((screenWidth * 40) / 1080, 0, 0, 0);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 654 is the code used when the player starts from a list tap; any other result code
        // leaves the list as it is.
        if (requestCode == 654) {
            if (resultCode == Activity.RESULT_OK) {
                loadVideos();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(@NonNull LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflator.inflate(R.layout.activity_my_creation, container, false);
        // bindViews must run before loadVideos, which uses rvVideo and tvError.
        bindViews(rootView);
        setupLayoutParams();

        loadVideos();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears both lists first, so each call reflects only the current folder contents.
     */
    public void loadVideos() {
        this.displayPaths.clear();
        this.videoPaths.clear();
        File storageDir = Environment.getExternalStorageDirectory();
        String appName = getResources().getString(R.string.app_name);

        // The folder is <external storage>/<app_name>/Video. If it is missing or not a directory,
        // both lists stay empty and only the placeholder row is shown.
        File videoDir = new File(storageDir, appName + "/Video");
        if (videoDir.isDirectory()) {
            // listFiles returns null when the folder cannot be read
            this.allFiles = videoDir.listFiles();
            if (this.allFiles == null) {
                this.allFiles = new File[0];
            }

            // Sorted newest first by modification time; equal times compare as 0.
            Arrays.sort(this.allFiles, new Comparator<File>() {

                public int compare(File f1, File f2) {
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    }
                    return f1.lastModified() < f2.lastModified() ? 1 : 0;
                }
            });
            for (int i = 0; i < this.allFiles.length; i++) {
                // A substring match anywhere in the name, so temp_clip.mp4 and clip_temp.mp4 are
                // both deleted from disk here, not just skipped.
                if (this.allFiles[i].getName().contains("temp")) {
                    this.allFiles[i].delete();
                } else {
                    this.videoPaths.add(this.allFiles[i].getAbsolutePath());
                }
            }
            // A blank spacer follows the first video: videos A, B, C give A, "", B, C, and the
            // adapter hides position 1.
            for (int i = 0; i < this.videoPaths.size(); i++) {
                this.displayPaths.add(this.videoPaths.get(i));
                if (i == 0) {

                    this.displayPaths.add("");
                }
            }
        }


        // Keeps at least one row; tvError shows when there are no videos.
        if (this.displayPaths.size() == 0) {
            this.displayPaths.add("");
        }
        // A new adapter is built on each load rather than refreshing the old one, which also
        // resets the scroll position.
        this.adapter = new VideoAdapter();
        this.rvVideo.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.rvVideo.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Keyed on videoPaths, not displayPaths, because displayPaths always holds at least the
        // placeholder.
        if (this.videoPaths.size() == 0) {
            this.tvError.setVisibility(View.VISIBLE);
        } else {
            this.tvError.setVisibility(View.GONE);
        }
    }

    protected void bindViews(View view) {
        this.tvError = view.findViewById(R.id.tvError);
        this.rvVideo = view.findViewById(R.id.rvVideo);

        ImageView ivBack = view.findViewById(R.id.back);
        TextView toolbar_title = view.findViewById(R.id.title);

    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return displayPaths.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;



            // Size 1 happens only when there are no videos, since one video already gives two
            // entries; otherwise position 1 is always the spacer.
            if (displayPaths.size() == 1) {
                videoViewHolder.cardView.setVisibility(View.GONE);
            } else if (position == 1) {
                videoViewHolder.cardView.setVisibility(View.GONE);
            } else {
                videoViewHolder.cardView.setVisibility(View.VISIBLE);

                // The path string goes straight to Glide, which draws a frame of the local video
                // as the thumbnail; dontTransform skips Glide's resizing transformations.
                com.bumptech.glide.RequestBuilder<?> load = Glide.with(getActivity()).load(displayPaths.get(position));
                load.dontTransform();
                load.into(videoViewHolder.thumbnail);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_my_video, parent, false));
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            ImageView thumbnail;

            VideoViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview);
                thumbnail = itemView.findViewById(R.id.ivThumb);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the holder's position at tap time, so the path
                        // matches the row that was tapped.
                        final String path = displayPaths.get(getAdapterPosition());
                        AdManager2.getInstance().showInterstitial(getActivity(), new AdManager2.AdCallback() {
                            @Override
                            public void onComplete() {
                                // The path was read at the tap, so a list change during the ad
                                // cannot swap the video.
                                Intent playIntent = new Intent(getActivity(), PlayVideoActivity.class).putExtra("outpath", path);
                                // Starting from the fragment delivers the result to this
                                // fragment's onActivityResult, where 654 triggers the reload.
                                startActivityForResult(playIntent,
                                        654);
                            }
                        });

                    }
                });
            }
        }
    }
}
