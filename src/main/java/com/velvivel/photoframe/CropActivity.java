/*
 * Decodes the photo behind the intent's data Uri once into croppedBitmap and keeps it as the
 * unchanged source, while filteredBitmap holds whatever the screen shows. Thumbnails are prepared
 * in a set order: ThumbnailStore.reset, then one addPending per filter, then loadThumbnails, whose
 * result feeds the adapter. A thumbnail tap always filters croppedBitmap, never the last result,
 * so filters do not stack. Done sets the static Utils fields just before starting the editor.
 */
package com.velvivel.photoframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.Wallpaper.Utils;
import com.velvivel.Wallpaper.WallpaperSelection;
import com.velvivel.photoframe.model.ThumbnailItem;
import com.lymaker.velvivel.R;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.InputStream;

/**
 * Between the crop and the editor: shows the cropped photo (the data Uri) with a row of filter
 * thumbnails; a tap shows the photo through that filter, and done hands the filtered photo and the
 * chosen frame to PhotoFrameEditActivity.
 */
public class CropActivity extends AppCompatActivity implements ThumbnailAdapter.ThumbnailClickListener {
    ImageView photoView;
    RecyclerView filterList;
    Bitmap croppedBitmap, filteredBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        photoView = findViewById(R.id.ivPhoto);
        filterList = findViewById(R.id.rvFilters);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Try-with-resources closes the stream. Any exception from opening or decoding is only
        // printed and leaves croppedBitmap null. decodeStream also returns null for data it cannot
        // decode, so both cases reach the same check below.
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            croppedBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (croppedBitmap == null) {
            Toast.makeText(this, "Cannot open the cropped photo", Toast.LENGTH_SHORT).show();
            finish();
            // The return stops onCreate before thumbnails or listeners are built around a null
            // bitmap.
            return;
        }
        // Starting from the unfiltered photo means Done with no tap still passes a picture on.
        filteredBitmap = croppedBitmap;
        photoView.setImageBitmap(croppedBitmap);
        loadThumbnails();
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the picture and the frame through static fields, not intent
                // extras. Both are written right before the start, so they match the current
                // choice.
                Utils.galleryBitmap = filteredBitmap;
                Utils.frameImage = WallpaperSelection.path;
                startActivity(new Intent(CropActivity.this, PhotoFrameEditActivity.class));
            }
        });
    }

    /** One thumbnail of the cropped photo per filter: Original (no change), Mono and Sepia. */
    void loadThumbnails() {
        ColorMatrix mono = new ColorMatrix();
        mono.setSaturation(0);
        ColorMatrix sepia = new ColorMatrix();
        // Sepia starts as full desaturation, the same as mono, then adds the tint.
        sepia.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        // postConcat applies the tint after the desaturation. A grey pixel of 200 becomes red 200,
        // green 190, blue 164.
        sepia.postConcat(tint);
        Filter[] filters = {new Filter("Original", null), new Filter("Mono", mono), new Filter("Sepia", sepia)};
        ThumbnailStore.reset();
        for (Filter filter : filters) {
            ThumbnailItem item = new ThumbnailItem();
            item.name = filter.getName();
            // All three items share the same cropped bitmap object.
            item.bitmap = croppedBitmap;
            item.filter = filter;
            // Selection is decided by comparing the label text, so renaming the Original filter
            // means changing this string too.
            item.selected = item.name.equals("Original");
            ThumbnailStore.addPending(item);
        }
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(new ThumbnailAdapter(ThumbnailStore.loadThumbnails(this), this));
    }

    @Override
    public void onThumbnailSelected(Filter filter) {
        // Each tap filters the untouched source. Mono then Sepia gives the sepia of the original
        // photo, not of the mono one.
        filteredBitmap = filter.processFilter(croppedBitmap);
        photoView.setImageBitmap(filteredBitmap);
    }
}
