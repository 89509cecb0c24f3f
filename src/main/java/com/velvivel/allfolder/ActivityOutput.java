/*
 * Shows one finished image and hands it to other apps through share intents. In onCreate the image
 * comes from ShareData: its file when one is set, otherwise its bitmap. Each of the four buttons
 * first checks the storage write permission. With a file, it sends that file; without one, it
 * snapshots the preview into a timestamped file on external storage and sends that. shareFile
 * routes to shareToTarget, which wraps the file in a FileProvider URI and picks the intent by a
 * string code, and a refused permission is answered with a dialog that can ask again.
 */
package com.velvivel.allfolder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.velvivel.liteformvmaster.activities.MainActivity;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fields are filled in onCreate, and the click handlers below rely on previewImage and
 * sharedFile being set there first.
 */
@SuppressLint("ResourceType")
public class ActivityOutput extends AppCompatActivity {
    Bitmap bitmap;
    ImageView previewImage;
    ImageView shareButton;
    ImageView instagramButton;
    ImageView facebookButton;
    ImageView whatsappButton;
    /**
     * Null when the image came from ShareData as a bitmap; each share then saves a new snapshot
     * instead of reusing a file.
     */
    File sharedFile;
    boolean shareRequested = false;
    /**
     * Set by shareFile on the first share; shareToTarget runs the same way whether or not it is
     * set.
     */
    boolean sharedOnce = false;

    /**
     * True only when the write-storage permission is granted; every share handler calls this
     * before doing any file work.
     */
    private boolean hasStoragePermission() {
        int result = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a code to an intent: "1" opens a chooser for any app taking an image/png SEND, "2", "3"
     * and "4" send the same stream to one fixed app package each, and "7" opens a Set As chooser
     * with ATTACH_DATA. Any other code does nothing. getUriForFile needs a provider declared with
     * the authority packageName + ".provider" whose paths cover the file, or it throws; that
     * failure is caught and logged.
     */
    public void shareToTarget(String which, File file) {
        if (which.equals("1")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setType("image/png");
                startActivityForResult(Intent.createChooser(intent, "Share File"), 33);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (which.equals("2")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/png");
                // Restricting the intent to one package makes startActivity throw when that app is
                // not installed, which the catch turns into a toast.
                intent.setPackage("com.whatsapp");
                intent.putExtra("android.intent.extra.STREAM", uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Whatsapp App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (which.equals("3")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/png");
                intent.setPackage("com.facebook.katana");
                intent.putExtra("android.intent.extra.STREAM", uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Facebook App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (which.equals("4")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/png");
                intent.setPackage("com.instagram.android");
                intent.putExtra("android.intent.extra.STREAM", uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Instagram App not found.Please intsall it", Toast.LENGTH_SHORT).show();
            }
        } else if (which.equals("7")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file.getAbsolutePath()));
                Intent setAs = new Intent("android.intent.action.ATTACH_DATA");
                setAs.setDataAndType(uri, "image/jpg");
                setAs.putExtra("mimeType", "image/jpg");
                // Without the read grant the receiving app cannot open the content URI.
                setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(setAs, "Set As"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always takes the snapshot path, even when sharedFile is set.
     */
    public void shareCurrentImage(String which) {
        saveAndShare(which);
    }

    /**
     * Copies the preview's drawing cache, writes it to <external storage>/Share
     * Images/sent/tempImg<stamp>.jpg and shares that file. The stamp has one-second resolution, so
     * two shares in the same second use the same name and the second overwrites the first. If the
     * view has no cache yet, for example before layout, createBitmap fails and the catch ends the
     * call without sharing.
     */
    public void saveAndShare(String which) {
        File file;
        Bitmap snapshot;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try {
            this.previewImage.setDrawingCacheEnabled(true);
            // createBitmap copies the cache so the pixels outlive the cache being switched off
            // next.
            snapshot = Bitmap.createBitmap(this.previewImage.getDrawingCache());
            this.previewImage.setDrawingCacheEnabled(false);
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Share Images" + File.separator + "sent" + File.separator);
            // mkdirs returns false when the folder already exists; a real failure still shows up
            // as an exception from FileOutputStream.
            dir.mkdirs();
            file = new File(dir, "tempImg" + timeStamp + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                // The finally closes the stream even if compress or flush throws.
                fileOutputStream.close();
            }
            // Sharing starts only after the stream is closed, so the receiving app sees the
            // complete file.
            shareFile(which, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code "1" is the general chooser. Without permission the request is made and this tap stops
     * there, so the user taps again after granting.
     */
    public void onShareClick() {
        this.shareRequested = true;
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        File file = this.sharedFile;
        if (file != null) {
            shareFile("1", file);
        } else {
            shareCurrentImage("1");
        }
    }

    /**
     * Same flow as onShareClick, with code "3".
     */
    public void onFacebookClick() {
        this.shareRequested = true;
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        File file = this.sharedFile;
        if (file != null) {
            shareFile("3", file);
        } else {
            shareCurrentImage("3");
        }
    }

    /**
     * Same flow as onShareClick, with code "4".
     */
    public void onInstagramClick() {
        this.shareRequested = true;
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        File file = this.sharedFile;
        if (file != null) {
            shareFile("4", file);
        } else {
            shareCurrentImage("4");
        }
    }

    /**
     * Same flow as onShareClick, with code "2".
     */
    public void onWhatsappClick() {
        this.shareRequested = true;
        if (!hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        File file = this.sharedFile;
        if (file != null) {
            shareFile("2", file);
        } else {
            shareCurrentImage("2");
        }
    }

    /**
     * Before Android 6.0 there is no runtime request, so nothing happens here because the
     * permission is granted at install. Request code 1 is what onRequestPermissionsResult checks.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    /**
     * Home starts MainActivity and finishes this screen; back only finishes it. The ShareData
     * singleton must be filled before this activity starts, since it is read once here.
     */
    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView ivBack = findViewById(R.id.ivBack);
        ((ImageView) findViewById(R.id.ivHome)).setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(ActivityOutput.this, MainActivity.class);
                ActivityOutput.this.startActivity(intent);
                ActivityOutput.this.finish();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ActivityOutput.this.finish();
            }
        });
        this.whatsappButton = findViewById(R.id.ivWhatsapp);
        this.facebookButton = findViewById(R.id.ivFb);
        this.instagramButton = findViewById(R.id.ivInsta);
        this.shareButton = findViewById(R.id.ivShare);
        this.previewImage = findViewById(R.id.ivShow);
        try {
            // A file wins over a bitmap: when both are set, the bitmap is ignored.
            File file = ShareData.getInstance().file;
            this.sharedFile = file;
            if (file == null) {
                this.bitmap = ShareData.getInstance().bitmap;
                this.previewImage.setImageBitmap(this.bitmap);
            } else {
                com.bumptech.glide.RequestBuilder<?> requestBuilder = Glide.with(this).load(this.sharedFile);
                // Caching is off in both layers so Glide rereads the file from disk, which matters
                // when a file at the same path has changed since it was last shown.
                requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                requestBuilder.skipMemoryCache(true);
                requestBuilder.into(this.previewImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.whatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ActivityOutput.this.onWhatsappClick();
            }
        });
        this.facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ActivityOutput.this.onFacebookClick();
            }
        });
        this.instagramButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ActivityOutput.this.onInstagramClick();
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ActivityOutput.this.onShareClick();
            }
        });
    }

    /**
     * A grant for request 1 returns quietly. An empty grantResults, which the platform delivers
     * when the request is cancelled, throws on index 0, and the catch returns without a dialog. A
     * denial or any other request code shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AlertDialog.Builder builder;
        if (requestCode == 1) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // From Lollipop on, the Material alert theme is used; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Permission alert").setMessage("If you don't give permission you can't save or share it.").setPositiveButton("Give Permission", new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                // Sends the same request again, which can lead back into this callback.
                ActivityOutput.this.requestStoragePermission();
            }
        }).setNegativeButton("Not now", new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override // androidx.fragment.app.FragmentActivity
    public void onResume() {
        super.onResume();
    }

    /**
     * Both branches call shareToTarget with the same arguments; the only difference is that the
     * first call also sets sharedOnce.
     */
    public void shareFile(String which, File file) {
        if (!this.sharedOnce) {
            this.sharedOnce = true;
            shareToTarget(which, file);
            return;
        }
        shareToTarget(which, file);
    }
}
