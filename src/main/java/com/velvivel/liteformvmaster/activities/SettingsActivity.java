/*
 * A settings screen with one switch that flips the app-wide MyApp.isEnabled flag and shows an on
 * or off toggle image to match; each change also clears PreviewActivity.isSaveComplete. onCreate
 * finds the views, draws the current state, then attaches the click handlers.
 */
package com.velvivel.liteformvmaster.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.lymaker.velvivel.R;

public class SettingsActivity extends BaseActivity {
    ImageView backButton;
    RelativeLayout toggleLayout;
    ImageView toggleImage;

    /**
     * Screen size in pixels, read in initViews and used by setupLayoutParams, so initViews must
     * run first.
     */
    int screenWidth;
    int screenHeight;
    protected void initViews() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        toggleLayout = (RelativeLayout) findViewById(R.id.lay1);
        backButton = (ImageView) findViewById(R.id.back);
        toggleImage = (ImageView) findViewById(R.id.img_all_cap) ;
        TextView titleTextView = (TextView) findViewById(R.id.title);
        TextView allcapTextView = (TextView) findViewById(R.id.txt_allcap);
        AdView mAdView = (AdView) findViewById(R.id.adView);
    }


    protected void updateToggleImage() {
        if (MyApp.getInstance().isEnabled) {
            toggleImage.setImageResource(R.drawable.toggle1_on);
        } else {
            toggleImage.setImageResource(R.drawable.toggle1_off);
        }
    }

    public void setupLayoutParams(){
        // Sizes scale from a 1080 by 1920 reference: on a 1080 by 2340 screen the icon is 70 by
        // 2340*70/1920 = 85 pixels after integer division.
        RelativeLayout.LayoutParams titleIconImageParams  = new RelativeLayout.LayoutParams(screenWidth * 70 / 1080, screenHeight * 70 / 1920);
        titleIconImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams toggleImageParams = new RelativeLayout.LayoutParams(screenWidth * 116 / 1080, screenHeight * 59 / 1920);
        toggleImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }


    protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on every toggle, whichever way the flag goes.
                PreviewActivity.isSaveComplete=false;
                if (MyApp.getInstance().isEnabled) {
                    MyApp.getInstance().isEnabled = false;
                } else {
                    MyApp.getInstance().isEnabled = true;
                }
                // Redraws from the flag just written, so the image always matches the stored
                // value.
                updateToggleImage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initViews must run before updateToggleImage, which needs toggleImage found.
        initViews();
        updateToggleImage();
        setListeners();
        setupLayoutParams();
    }
}
