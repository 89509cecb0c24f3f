/*
 * Launch screen: four image buttons each ask AdManager2 whether it is available, and if so show an
 * AdManager ad whose completion callback opens the linked screen; if not, AdManager2 is notified
 * and nothing opens. The fifth button shows an ad, then opens FolderTab when storage access is
 * held or asks for it with request code 12. A denied or empty result for code 12 brings up an
 * explanation dialog that asks again or closes the screen, so the two loop until the user grants
 * or exits. Back opens a custom confirm dialog instead of closing at once.
 */
package com.velvivel.liteformvmaster.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.velvivel.AdManager;
import com.velvivel.AdManager2;
import com.velvivel.Wallpaper.WallpaperListActivity;
import com.velvivel.allfolder.FolderTab;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.velvivel.liteformvmaster.permission.PermissionUtil;
import com.velvivel.photoframe.PhotoFrameListActivity;
import com.velvivel.photoframe.PhotoFrameListActivity1;
import com.lymaker.velvivel.R;

public class MainActivity extends BaseActivity {

    /**
     * Write and read external storage; checked in onCreate and requested there with code 101.
     */
    String[] storagePermissions;
    /**
     * Held in a field so the dialog's button listeners, set before the dialog is created, can
     * dismiss it.
     */
    AlertDialog exitDialog;
    LinearLayout fbAdContainer;
    ImageView lymakerButton;
    ImageView wishButton;
    ImageView photoFrameButton;
    ImageView greetingCardButton;
    ImageView myCreationButton;
    private int exitCode;

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it; the user must pick OK, which
     * requests again with code 12 and can bring this dialog back, or Exit, which finishes the
     * screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage("Permission to access storage was denied!\n"
                + "We're not able to get your images!\n"
                + "Storage permission is required to run App.\n\n"
                + "To allow access to storage click on OK");
        builder.setPositiveButton("OK", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtil.requestPermissions(MainActivity.this, 12,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });
        builder.setNegativeButton("Exit", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.exitdialog, null);
        TextView noButton = dialogView.findViewById(R.id.no);
        TextView yesButton = dialogView.findViewById(R.id.yes);
        // The listeners read exitDialog when clicked, by which time create below has assigned it.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitCode = 2;
                MainActivity.this.finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        alertdialog.setView(dialogView);
        exitDialog = alertdialog.create();
        exitDialog.setCanceledOnTouchOutside(false);
        try {
            // Clears the window's default background so only the inflated layout is drawn; any
            // exception from here or from show is printed and the dialog does not appear.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fbAdContainer = (LinearLayout) findViewById(R.id.fbadview);
        fbAdContainer.addView(AdManager.getInstance().getAdView(this));
        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Code 101 has no case of its own in onRequestPermissionsResult and goes to super, so a
        // refusal here brings no explanation dialog.
        if (!com.velvivel.AdManager.hasPermissions(MainActivity.this, storagePermissions)) {
            ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, 101);
        }
        greetingCardButton = (ImageView) findViewById(R.id.gratingcard);
        photoFrameButton = (ImageView) findViewById(R.id.photoframe);
        lymakerButton = (ImageView) findViewById(R.id.lymaker);
        wishButton = (ImageView) findViewById(R.id.wishimage);
        myCreationButton = (ImageView) findViewById(R.id.ivBtnMyCreation);
        // The first four buttons follow one pattern: when AdManager2 reports unavailable it is
        // notified and no screen opens; otherwise the target starts only from the ad's onComplete
        // callback.
        lymakerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!AdManager2.getInstance().isAvailable(MainActivity.this)) {
                    AdManager2.getInstance().notifyUnavailable(MainActivity.this);
                } else {
                    com.velvivel.AdManager.getInstance().showAd(MainActivity.this, new com.velvivel.AdManager.AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                }
            }
        });
        greetingCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (!AdManager2.getInstance().isAvailable(MainActivity.this)) {
                    AdManager2.getInstance().notifyUnavailable(MainActivity.this);
                } else {
                    com.velvivel.AdManager.getInstance().showAd(MainActivity.this, new com.velvivel.AdManager.AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(MainActivity.this, PhotoFrameListActivity1.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                }
            }
        });
        photoFrameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!AdManager2.getInstance().isAvailable(MainActivity.this)) {
                    AdManager2.getInstance().notifyUnavailable(MainActivity.this);
                } else {
                    com.velvivel.AdManager.getInstance().showAd(MainActivity.this, new com.velvivel.AdManager.AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(MainActivity.this, PhotoFrameListActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                }
            }
        });
        wishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!AdManager2.getInstance().isAvailable(MainActivity.this)) {
                    AdManager2.getInstance().notifyUnavailable(MainActivity.this);
                } else {
                    com.velvivel.AdManager.getInstance().showAd(MainActivity.this, new com.velvivel.AdManager.AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(MainActivity.this, WallpaperListActivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                    });
                }
            }
        });
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Unlike the other four, this button skips the availability check; the permission
                // test happens after the ad, inside onComplete.
                com.velvivel.AdManager.getInstance().showAd(context, new com.velvivel.AdManager.AdCallback() {
                    @Override
                    public void onComplete() {

                        // A missing permission is requested with code 12, so a denial leads to the
                        // explanation dialog rather than FolderTab.
                        if (PermissionUtil.hasStoragePermissions(context))
                            startActivity(new Intent(context, FolderTab.class));
                        else PermissionUtil.requestPermissions(MainActivity.this, 12,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 12: {
                // Starts false for an empty result, which Android returns when the request is
                // interrupted, so that case also shows the dialog. Example: [GRANTED, DENIED]
                // gives true, then true, then false, and the dialog appears.
                boolean hasAllGranted = grantResults.length > 0;
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        hasAllGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                    }
                }
                if (!hasAllGranted)
                    showPermissionDialog();

            }
            break;
            // Any other code, including 101 from onCreate, is handed to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
