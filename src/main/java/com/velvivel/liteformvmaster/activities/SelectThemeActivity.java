/*
 * Shows the image files under the assets folder "theme" as a two-column grid of thumbnails. When
 * one is tapped, it writes the chosen index into static fields of PreviewActivity, recolors that
 * screen's two lyric text views, sets RESULT_OK and finishes. onCreate runs initViews, which lists
 * the assets and attaches the adapter, before setListeners, which needs the back button found
 * there. A tap first shows an ad when the app's adPending flag is set, and applies the theme only
 * from the ad callback; otherwise it applies the theme at once. The grid position is the theme
 * number, so the order of the asset listing decides which theme each cell means.
 */
package com.velvivel.liteformvmaster.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.velvivel.AdManager;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.lymaker.velvivel.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.io.InputStream;

public class SelectThemeActivity extends BaseActivity {
    /**
     * Set up by configureImageLoader as the library's shared instance; the grid thumbnails are
     * decoded by loadBitmapFromAssets instead.
     */
    ImageLoader imageLoader;
    /**
     * File names inside assets/theme, one per grid cell; stays null if listing throws, and then no
     * adapter is attached.
     */
    String[] themeFiles;
    TextView titleView;
    ImageView backButton;
    private RecyclerView themeList;
    private ThemeAdapter themeAdapter;


    /**
     * Initializes the shared ImageLoader with memory caching, disk caching and EXIF orientation
     * handling as defaults for every display call.
     */
    private void configureImageLoader() {

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);

        DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
        optionBuilder.cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true);
        config.defaultDisplayImageOptions(optionBuilder.build());

        imageLoader.init(config.build());
    }


    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("Themes");
        themeList = (RecyclerView) findViewById(R.id.rvTheme);
        try {
            AssetManager assets = getResources().getAssets();

            // Names are relative to the theme folder, so callers add the "theme/" prefix to open
            // them. If list throws, the adapter lines below are skipped and the grid stays empty,
            // so getItemCount never reads a null array.
            themeFiles = assets.list("theme");
            themeAdapter = new ThemeAdapter();
            // Two columns: with five files the grid shows rows of 2, 2 and 1 cells.
            themeList.setLayoutManager(new GridLayoutManager(context, 2));
            themeList.setAdapter(themeAdapter);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void setupBackButtonLayout() {
        // Sizes scale from a 1080 by 1920 reference screen: on a 720-pixel-wide screen the width
        // is 720*70/1080 = 46 pixels after integer division.
        int width = getResources().getDisplayMetrics().widthPixels * 70 / 1080;
        int height = getResources().getDisplayMetrics().heightPixels * 70 / 1920;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(getResources().getDisplayMetrics().widthPixels * 40 / 1080, 0, 0, 0);
        int mecy = getResources().getDisplayMetrics().widthPixels * 25 / 1080;
    }

    /**
     * Left empty; onCreate calls it between initViews and setListeners.
     */
    protected void setupOptional() {


    }

    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * setContentView must come before initViews, whose findViewById calls would otherwise return
     * null, and initViews must come before setListeners, which uses backButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        initViews();
        setupOptional();
        setListeners();
        configureImageLoader();
        setupBackButtonLayout();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the asset and decodes it at full size with no sampling; an IOException from opening or
     * closing gives null.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String path) {
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Reads themeFiles directly, so the array must be set before the adapter is attached.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return themeFiles.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
            String file = themeFiles[position];
            String uri = "assets://theme/" + file;


            // Decodes on the main thread each time a cell is bound, so a cell that scrolls back
            // into view reads its asset again.
            themeViewHolder.thumbnail.setImageBitmap(loadBitmapFromAssets(context, "theme/" + file));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new ThemeViewHolder(LayoutInflater.from(context).inflate(R.layout.theme_adapter, parent, false));
        }


        /**
         * The click listener reads getAdapterPosition when tapped, not when bound, so a recycled
         * holder applies the theme of the cell it currently shows.
         */
        class ThemeViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView thumbnail;

            ThemeViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                RelativeLayout imageRelative = itemView.findViewById(R.id.mainlay);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Show an ad first when one is pending, then apply the chosen theme
                        if (SelectThemeActivity.this.app.adPending) {
                            AdManager.getInstance().showAd(SelectThemeActivity.this, new AdManager.AdCallback() {
                                @Override
                                public void onComplete() {
                                    // Cleared before the theme is applied, so later taps skip the
                                    // ad until the flag is set again.
                                    SelectThemeActivity.this.app.adPending = false;
                                    // Read inside the callback, after the ad is done; position 0
                                    // takes the inline branch and every other position goes
                                    // through applyThemeAndFinish.
                                    int themeStyle = getAdapterPosition();
                                    if (themeStyle == 0) {
                                        PreviewActivity.themeStyle = themeStyle;
                                        PreviewActivity.isSaveComplete = false;
                                        if (themeStyle == 4) {
                                            PreviewActivity.primaryLyricText.setTextColor(Color.BLACK);
                                            PreviewActivity.secondaryLyricText.setTextColor(Color.BLACK);
                                        } else {
                                            PreviewActivity.primaryLyricText.setTextColor(Color.WHITE);
                                            PreviewActivity.secondaryLyricText.setTextColor(Color.WHITE);
                                        }
                                        // The Intent carries only the target class; the theme
                                        // itself is passed through the PreviewActivity static
                                        // fields set above.
                                        setResult(Activity.RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));

                                        finish();
                                    } else {
                                        applyThemeAndFinish(themeStyle);
                                    }
                                }
                            });
                        } else {
                            // Without a pending ad, the same selection runs at once.
                            int themeStyle = getAdapterPosition();
                            if (themeStyle == 0) {
                                PreviewActivity.themeStyle = themeStyle;
                                PreviewActivity.isSaveComplete = false;
                                if (themeStyle == 4) {
                                    PreviewActivity.primaryLyricText.setTextColor(Color.BLACK);
                                    PreviewActivity.secondaryLyricText.setTextColor(Color.BLACK);
                                } else {
                                    PreviewActivity.primaryLyricText.setTextColor(Color.WHITE);
                                    PreviewActivity.secondaryLyricText.setTextColor(Color.WHITE);
                                }
                                setResult(Activity.RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));

                                finish();
                            } else {
                                applyThemeAndFinish(themeStyle);
                            }
                        }


                    }
                });

            }
        }


    }

    /**
     * Marks the preview as unsaved, stores the index and picks the lyric color: 4 gives black, 5
     * the parsed hex color and anything else white, so tapping the fourth cell (position 3) gives
     * white. PreviewActivity's static lyric views must already exist, or setTextColor throws.
     */
    public void applyThemeAndFinish(int themeStyle) {
        PreviewActivity.isSaveComplete = false;
        PreviewActivity.themeStyle = themeStyle;
        if (themeStyle == 4) {
            PreviewActivity.primaryLyricText.setTextColor(Color.BLACK);
            PreviewActivity.secondaryLyricText.setTextColor(Color.BLACK);
        } else if (themeStyle==5){
            PreviewActivity.primaryLyricText.setTextColor(Color.parseColor("#000004"));
            PreviewActivity.secondaryLyricText.setTextColor(Color.parseColor("#000004"));
        }
        else{
            PreviewActivity.primaryLyricText.setTextColor(Color.WHITE);
            PreviewActivity.secondaryLyricText.setTextColor(Color.WHITE);
        }
        setResult(Activity.RESULT_OK, new Intent(getApplicationContext(), PreviewActivity.class));

        finish();
    }
}
