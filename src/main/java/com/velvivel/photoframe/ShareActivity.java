/*
 * Shows the finished image from Utils.finalBitmap with a banner ad, and lets the user save it as a
 * PNG and send it to WhatsApp, Instagram, Facebook or a share sheet, or just keep it. Each share
 * button records its target in shareTarget and shows an interstitial the first time any button is
 * used. It then runs SaveAndShareTask, which writes the file off the main thread and, back on it,
 * turns the file into a FileProvider Uri and starts the matching intent. Storage permission is
 * requested when the screen opens, and only the WhatsApp button checks it again before saving.
 */
package com.velvivel.photoframe;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.velvivel.AdManager;
import com.velvivel.Wallpaper.Utils;
import com.velvivel.Wallpaper.SavingDialog;
import com.velvivel.liteformvmaster.activities.MainActivity;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView previewView;
    /**
     * Static, so the image stays reachable from SaveAndShareTask and from other classes. It is
     * taken from Utils.finalBitmap in onCreate.
     */
    public static Bitmap sharedImage;
    /**
     * Content Uri of the last saved file, set in onPostExecute and used as the EXTRA_STREAM of the
     * share intent.
     */
    Uri shareUri;
    /**
     * Write and read external storage, filled in onCreate and used for both the opening request
     * and the WhatsApp check.
     */
    String[] permissions;
    /**
     * Written by doInBackground on a worker thread and read in onPostExecute, where null means the
     * save failed.
     */
    File savedFile;
    /**
     * Holds the code of the button last pressed: "1" WhatsApp, "2" Instagram, "3" Facebook, "4"
     * share sheet, "5" save only. It stays empty until a button is pressed, and onPostExecute
     * matches none of its branches then.
     */
    String shareTarget = "";
    /**
     * Set once an interstitial has been closed, so later taps on this screen save straight away
     * with no further ad.
     */
    boolean adShown = false;
    NativeBannerAd bannerAd;

    /**
     * Requests one native banner for the placement id in the fbnativebanner string. Nothing is
     * added to the layout until onAdLoaded runs.
     */
    public void loadBannerAd() {
        bannerAd = new NativeBannerAd(this, getApplication()
                .getString(R.string.fbnativebanner));
        NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Banner Ad into Container
                View adView = NativeBannerAdView.render(ShareActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout adContainer = findViewById(R.id.native_banner_ad_container);
                // The view is appended, not replaced, and this screen requests one ad, from
                // onCreate.
                adContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };
        bannerAd.setAdListener(adListener);

        // Request an ad
        bannerAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        // Every share case follows one pattern: set shareTarget, then either show the interstitial
        // and save from its onClosed callback, or save at once if an ad was already closed.
        switch (v.getId()) {
            case R.id.ivHome:
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task, so
                // the user returns to it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.ivWhatsapp:
                shareTarget = "1";
                // Only this target checks permission before saving. A missing grant is requested
                // under code 102, and granting it starts the save directly, with no interstitial.
                if (!AdManager.hasPermissions(ShareActivity.this, permissions)) {
                    ActivityCompat.requestPermissions(ShareActivity.this, permissions, 102);
                } else {
                    if (!adShown) {
                        // The save runs only inside onClosed, so nothing is written until
                        // AdManager reports the ad closed.
                        AdManager.getInstance().showInterstitial(ShareActivity.this, new AdManager.AdCallback() {
                            @Override
                            public void onClosed() {
                                adShown = true;
                                new SaveAndShareTask().execute();
                            }
                        });
                    } else {
                        new SaveAndShareTask().execute();
                    }
                }
                break;
            case R.id.ivInsta:
                shareTarget = "2";
                if (!adShown) {
                    AdManager.getInstance().showInterstitial(ShareActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onClosed() {
                            adShown = true;
                            new SaveAndShareTask().execute();
                        }
                    });
                } else {
                    new SaveAndShareTask().execute();
                }
                break;
            case R.id.ivFb:
                shareTarget = "3";
                if (!adShown) {
                    AdManager.getInstance().showInterstitial(ShareActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onClosed() {
                            adShown = true;
                            new SaveAndShareTask().execute();
                        }
                    });
                } else {
                    new SaveAndShareTask().execute();
                }
                break;
            case R.id.ivShare:
                shareTarget = "4";
                if (!adShown) {
                    AdManager.getInstance().showInterstitial(ShareActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onClosed() {
                            adShown = true;
                            new SaveAndShareTask().execute();
                        }
                    });
                } else {
                    new SaveAndShareTask().execute();
                }
                break;
            case R.id.ivDownload:
                shareTarget = "5";
                if (!adShown) {
                    AdManager.getInstance().showInterstitial(ShareActivity.this, new AdManager.AdCallback() {
                        @Override
                        public void onClosed() {
                            adShown = true;
                            new SaveAndShareTask().execute();
                        }
                    });
                } else {
                    new SaveAndShareTask().execute();
                }
                break;
            case R.id.ivShow:
                // The preview is registered with this listener, but a tap on it does nothing.
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // WRITE comes first, and the result handler checks only grantResults[0], which is this
        // permission.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request 101 is made when the screen opens. Its result only tells a denial; 102 resumes
        // the WhatsApp save.
        if (!AdManager.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 101);
        }

        previewView = findViewById(R.id.ivShow);
        // If Utils.finalBitmap is null here, the preview stays empty and the later compress
        // throws, which the task reports as "Image not saved".
        sharedImage = Utils.finalBitmap;
        previewView.setImageBitmap(sharedImage);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivHome).setOnClickListener(this);
        findViewById(R.id.ivWhatsapp).setOnClickListener(this);
        findViewById(R.id.ivInsta).setOnClickListener(this);
        findViewById(R.id.ivFb).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        findViewById(R.id.ivDownload).setOnClickListener(this);
        findViewById(R.id.ivShow).setOnClickListener(this);

        // Called after setContentView, since onAdLoaded looks up the ad container by id.
        loadBannerAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty grantResults, as on an interrupted request, is treated the same as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the WhatsApp save, since shareTarget still holds "1" from the tap
                    // that asked for the permission.
                    new SaveAndShareTask().execute();
                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Uses no parameters, progress or result: input comes from sharedImage and output goes through
     * the savedFile and shareTarget fields. As an inner class it holds a reference to the activity
     * while it runs.
     */
    class SaveAndShareTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The target folder is the external storage root, then app_name, then images.
                // mkdirs returns false when the folder already exists, and if it cannot be
                // created, the FileOutputStream below throws into the catch.
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.images) + File.separator);
                dir.mkdirs();

                // Names have one-second resolution, so two saves within the same second get the
                // same name and the second overwrites the first.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                savedFile = new File(dir, "IMG " + timeStamp + ".png");

                FileOutputStream fos = new FileOutputStream(savedFile);
                try {
                    // PNG is lossless, so compress ignores the quality value of 100.
                    sharedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closed in finally so the stream is released even when compress or flush
                    // throws, and that exception still reaches the outer catch.
                    fos.close();
                }
            } catch (Exception e) {
                // The error is printed and savedFile cleared, so onPostExecute reports the failure
                // instead of sharing.
                e.printStackTrace();
                savedFile = null;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the worker starts and dismissed first in
            // onPostExecute, so it stays up for the whole write.
            SavingDialog.showSavingDialog(ShareActivity.this, "Please wait...", "Save Image");
        }

        @Override
        protected void onPostExecute(String s) {
            SavingDialog.dismissSavingDialog();
            if (savedFile == null) {
                Toast.makeText(ShareActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // The authority is the package name plus ".provider". getUriForFile throws if no
            // FileProvider is declared under that authority or its paths do not cover the save
            // folder.
            shareUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", savedFile);
            if (shareTarget.equals("1")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                // setPackage limits the intent to that one app, and the grant flag lets that app
                // read the content Uri.
                share.setPackage("com.whatsapp");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "WhatsApp have not been installed.", Toast.LENGTH_LONG).show();
                }
            } else if (shareTarget.equals("2")) {
                // Instagram will handle Sharing
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                share.setPackage("com.instagram.android");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_LONG).show();
                }
            } else if (shareTarget.equals("3")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                share.setPackage("com.facebook.katana");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_LONG).show();
                }
            } else if (shareTarget.equals("4")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                // The store listing opens first, so the share sheet shows on top of it.
                try {
                    // Tries the store app's market scheme first and falls back to the web page
                    // when no app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                startActivity(Intent.createChooser(share, "Share Image"));
            } else if (shareTarget.equals("5")) {
                // Save-only target: the written file is the result, and no intent is sent.
                Toast.makeText(ShareActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
