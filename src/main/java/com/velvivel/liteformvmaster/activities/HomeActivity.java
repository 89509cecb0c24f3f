/*
 * Runs the start screen, which offers a square button and a portrait button that both lead to
 * ImageSelectActivity. Each click first shows an ad through AdManager, and only when the ad closes
 * does it record the choice in selectedType, set app.isCardLayout, and either open the picker or
 * request storage permission with request code 12. onRequestPermissionsResult reads selectedType
 * back to resume the same choice once both permissions are granted; otherwise a dialog offers to
 * ask again or exit. onCreate must call initViews before setListeners, because the listeners are
 * attached to the views initViews finds.
 */
package com.velvivel.liteformvmaster.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.velvivel.AdManager;
import com.velvivel.NativeAdManager;
import com.velvivel.allfolder.FolderTab;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.velvivel.liteformvmaster.permission.PermissionUtil;
import com.lymaker.velvivel.R;

public class HomeActivity extends BaseActivity {

    private ImageView portraitVideoButton;
    private ImageView squareVideoButton;
    /**
     * 0 means square and 1 means portrait, and 2 opens FolderTab in onRequestPermissionsResult. It
     * is written inside the ad callback before the permission check, so the permission result can
     * tell which screen to open.
     */
    private int selectedType = 0;

    /**
     * The dialog cannot be cancelled, so the user must choose. OK asks again with the same code
     * 12, so the answer comes back to onRequestPermissionsResult, and Exit closes the screen.
     */
    private void showStoragePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setCancelable(false);
        builder.setMessage("Permission to access storage was denied!\nWe're not able to get your images!\nStorage permission is required to run App.\n\nTo allow access to storage click on OK");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionUtil.requestPermissions(HomeActivity.this, 12, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HomeActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Must run before setListeners, which calls setOnClickListener on both buttons found here.
     */
    protected void initViews() {
        FrameLayout frameLayout;
        this.squareVideoButton = (ImageView) findViewById(R.id.ivBtnSquareVideo);
        this.portraitVideoButton = (ImageView) findViewById(R.id.ivBtnPortraitVideo);
        frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
    }

    protected void initData() {}

    protected void setListeners() {
        this.squareVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only in onAdClosed, so nothing opens until the ad has been
                // dismissed.
                AdManager.getInstance().showAd(HomeActivity.this.context, new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        HomeActivity.this.selectedType = 0;
                        if (PermissionUtil.hasStoragePermissions(HomeActivity.this.context)) {
                            HomeActivity.this.app.isCardLayout = false;

                            Intent intent = new Intent(HomeActivity.this.getApplicationContext(), ImageSelectActivity.class);
                            // The "sqr" key marks the square choice and the portrait path uses
                            // "pot"; the value 0 is the same in both.
                            intent.putExtra("sqr", 0);
                            HomeActivity.this.startActivity(intent);
                            // finish closes this screen, so the picker replaces it on the back
                            // stack.
                            HomeActivity.this.finish();
                            return;
                        }
                        // Without permission nothing opens yet; onRequestPermissionsResult opens
                        // the screen that selectedType records.
                        PermissionUtil.requestPermissions(HomeActivity.this, 12, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                    }
                });


            }
        });

        this.portraitVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.app.isBusy = true;
                AdManager.getInstance().showAd(HomeActivity.this.context, new AdManager.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        HomeActivity.this.selectedType = 1;
                        if (PermissionUtil.hasStoragePermissions(HomeActivity.this.context)) {
                            HomeActivity.this.app.isCardLayout = true;

                            Intent intent = new Intent(HomeActivity.this.getApplicationContext(), ImageSelectActivity.class);
                            intent.putExtra("pot", 0);
                            HomeActivity.this.startActivity(intent);
                            HomeActivity.this.finish();
                            return;
                        }
                        PermissionUtil.requestPermissions(HomeActivity.this, 12, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        // Mobile Ads is set up before the native ad below is requested.
        MobileAds.initialize(this, getString(R.string.mobileid));
        initViews();
        initData();
        setListeners();
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                HomeActivity.this.onBackPressed();
            }
        });

        // The native ad is loaded into this frame after the layout is inflated.
        FrameLayout addview = findViewById(R.id.Admob_Native_Frame);

        NativeAdManager.getInstance().loadNativeAd(HomeActivity.this, addview);



    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 12 belongs to this screen, and other codes go to the base class.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Starts false when the array is empty, as when the request is interrupted, so that case
        // counts as denied. For {GRANTED, DENIED} it goes true, true, then false.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // Unlike the button path, this path does not finish the screen after starting the next
        // one.
        if (allGranted) {
            if (selectedType == 0) {
                this.app.isCardLayout = false;
                startActivity(new Intent(this.context, ImageSelectActivity.class).putExtra("sqr", 0));
                return;
            }
            if (selectedType == 1) {
                this.app.isCardLayout = true;
                startActivity(new Intent(this.context, ImageSelectActivity.class).putExtra("pot", 0));
                return;
            } else if (selectedType == 2) {
                startActivity(new Intent(this.context, FolderTab.class));
                return;
            } else {
                return;
            }
        }
        // Any denied permission, or an empty result, leads to the explain-and-retry dialog.
        showStoragePermissionDialog();
    }
}
