/*
 * Shows wallpapers full screen in a swipeable pager. The pager starts at the index passed as "pos"
 * and reads items from the list screen's static list. Each of five buttons records an action code
 * and starts a background task that downloads the current page's picture into an app-named folder
 * on external storage. When the download ends, the task closes the saving dialog and asks the ad
 * manager for an ad. After the ad, it shares the file through a FileProvider URI to a fixed app
 * package or the system chooser, or only reports the download. A native banner ad is loaded on
 * creation and added to its container once loaded.
 */
package com.velvivel.Wallpaper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.velvivel.AdManager;
import com.lymaker.velvivel.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperViewActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    CustomViewPager viewPager;
    int position;
    WallpaperItemFragment.FragmentCallback callback;
    /**
     * Index of the page in view. The save task reads the item at this index from the shared list,
     * so it has to follow swipes.
     */
    int currentPage;

    private NativeBannerAd bannerAd;
    /**
     * Chooses what follows a save. Codes 1 to 3 send to a fixed app package, 4 opens the general
     * chooser, and 5 only confirms the download.
     */
    String shareTarget = "";

    String[] permissions;
    Uri shareUri;
    /**
     * Written on the background thread and read on the main thread after the task ends. A null
     * value tells the completion step that the download failed.
     */
    File savedFile;

    public void loadBannerAd() {

        bannerAd = new NativeBannerAd(this, getApplication().getString(R.string.fbnativebanner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                // The ad view is rendered and added only after the ad loads. The other listener
                // callbacks do nothing, so an ad that fails to load leaves the container empty.
                View adView = NativeBannerAdView.render(WallpaperViewActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_100);
                LinearLayout nativeAdContainer = findViewById(R.id.native_banner_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };

        bannerAd.setAdListener(nativeAdListener);
        bannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_view);
        ButterKnife.bind(this);

        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // Requested with code 101 on every opening. The save buttons start their task without
        // waiting for this result.
        ActivityCompat.requestPermissions(this, permissions, 101);

        backButton = findViewById(R.id.ivBack);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.pager);
        // Defaults to the first item when the extra is missing.
        position = getIntent().getIntExtra("pos", 0);
        currentPage = position;
        // The pager uses the same list object as the grid, so the index passed in "pos" lines up
        // with its pages.
        viewPager.setAdapter(
                new WallpaperPagerAdapter(getSupportFragmentManager(), this, WallpaperListActivity.wallpaperList, callback, true));

        viewPager.setAnimationEnabled(true);
        viewPager.setFadeEnabled(true);
        viewPager.setFadeFactor(1.0f);
        // Set after the adapter so the index maps to an existing page. ViewPager clamps an index
        // past the end to the last page.
        viewPager.setCurrentItem(position);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage starts at the opening item and follows each swipe.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.ivWhatsapp).setOnClickListener(this);
        findViewById(R.id.ivInsta).setOnClickListener(this);
        findViewById(R.id.ivFb).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        findViewById(R.id.ivDownload).setOnClickListener(this);
        loadBannerAd();
    }

    @Override
    public void onClick(final View v) {
        // All five buttons run the same save task; only the code stored before it starts differs.
        // For example, the share button stores "4", which ends in the general chooser.
        switch (v.getId()) {
            case R.id.ivWhatsapp:
                shareTarget = "1";
                new SaveImageTask().execute();
                break;
            case R.id.ivInsta:
                shareTarget = "2";
                new SaveImageTask().execute();
                break;

            case R.id.ivFb:
                shareTarget = "3";
                new SaveImageTask().execute();
                break;
            case R.id.ivShare:
                shareTarget = "4";
                new SaveImageTask().execute();
                break;

            case R.id.ivDownload:
                shareTarget = "5";
                new SaveImageTask().execute();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101:
                // Only the first result is checked. It belongs to the write permission, the first
                // entry in the request array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
                return;

            case 102:
                break;

            default:
                return;
        }
        // Reached for 102 only; the request on opening (101) starts no save.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveImageTask().execute();

        } else {
            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the current page's picture off the main thread, showing the saving dialog before
     * and handling the outcome after. It returns no value; savedFile carries success or failure
     * instead.
     */
    class SaveImageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            OutputStream output = null;
            try {
                // The folder sits under external storage and is named from the app name resource;
                // mkdirs leaves an existing folder as it is.
                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator);
                dir.mkdirs();

                // The file name is built from the item's name; for example, a name of Sunset gives
                // "Wallpaper Sunset.png". Saving the same item again overwrites that file.
                File target = new File(dir, "Wallpaper " + WallpaperListActivity.wallpaperList.get(currentPage).getName() + ".png");
                // Canonical paths resolve ".." and separators inside the name, so a name that
                // would place the file outside the folder is rejected.
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid wallpaper file name");
                }
                // Set only after the path check passes; any failure clears it.
                savedFile = target;
                // Both the name and the URL are read at currentPage when the task runs, so the
                // page in view at that moment is the one saved.
                URL url = new URL(WallpaperListActivity.wallpaperList.get(currentPage).getImageUrl());
                // This connection supplies only the content length. The data is read through a
                // second stream opened from the URL.
                URLConnection ucon = url.openConnection();
                ucon.connect();
                int fileLength = ucon.getContentLength();

                is = new BufferedInputStream(url.openStream(), 8192);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                output = new FileOutputStream(savedFile);

                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    // Progress is a percentage of the reported length. For example, 512000 of
                    // 1024000 bytes gives "50".
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                is.close();


            } catch (Exception ex) {
                ex.printStackTrace();
                savedFile = null;
            } finally {
                // Closes both streams after a failed read or write too (null ones are skipped).
                try (InputStream in = is; OutputStream out = output) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // onPostExecute still runs; with no saved file it says so instead of sharing.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the download starts, and closed first thing in
            // onPostExecute.
            SavingDialog.showSavingDialog(WallpaperViewActivity.this, "Please wait...", "Save Image");
        }

        @Override
        protected void onPostExecute(String result) {
            SavingDialog.dismissSavingDialog();

            // The ad runs before any sharing; the share or message happens only in the ad's
            // completion callback.
            AdManager.getInstance().showAd(WallpaperViewActivity.this, new AdManager.AdCallback() {
                @Override
                public void onComplete() {
                    if (savedFile == null) {
                        Toast.makeText(WallpaperViewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The authority is the package name plus ".provider". It has to match a
                    // FileProvider declared for the app whose paths cover this folder, or
                    // getUriForFile throws.
                    shareUri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", savedFile);


                    if (shareTarget.equals("1")) {
                        // Codes 1 to 3 build the same send intent with a read grant. They differ
                        // only in the target package and in the message shown when the activity
                        // cannot be started.
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setType("image/*");
                        waIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(waIntent, "Share Image"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "WhatsApp have not been installed.", Toast.LENGTH_LONG).show();
                        }
                    } else if (shareTarget.equals("2")) {
                        Intent instaIntent = new Intent(Intent.ACTION_SEND);
                        instaIntent.setType("image/*");
                        instaIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        instaIntent.setPackage("com.instagram.android");
                        instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(instaIntent, "Share Image"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Instagram have not been installed.", Toast.LENGTH_LONG).show();
                        }
                    } else if (shareTarget.equals("3")) {
                        Intent fbIntent = new Intent(Intent.ACTION_SEND);
                        fbIntent.setType("image/*");
                        fbIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        fbIntent.setPackage("com.facebook.katana");
                        fbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(Intent.createChooser(fbIntent, "Share Image"));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Facebook have not been installed.", Toast.LENGTH_LONG).show();
                        }
                    } else if (shareTarget.equals("4")) {
                        // Code 4 leaves the choice of target to the system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        startActivity(Intent.createChooser(intent, "Share Image"));
                    } else if (shareTarget.equals("5")) {
                        // Code 5 only confirms the save; the file stays in the folder.
                        Toast.makeText(WallpaperViewActivity.this, "Download Complete", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

    }

}
