package com.velvivel.liteformvmaster.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.adapter2.ArrangeImageAdapter;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.lymaker.velvivel.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows the 8 pictures ImageSelectActivity saved (zim1..8.jpg, in selection order). A drag
 * reorders them and the edit icon crops one from its originalN.jpg into zimN.jpg at the video's
 * shape. Done copies them, in the arranged order, to d1..d8.jpg in the temp folder, the source
 * images PreviewActivity reads, and opens LyricsActivity.
 */
public class ArrangeImageActivity extends BaseActivity {

    /**
     * Set in onCreate; PreviewActivity finishes it once the video is saved.
     */
    public static Activity activity;
    private ArrangeImageAdapter adapter;
    private RecyclerView arrangeList;
    private File tempFolder;
    private int cropPosition;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_arrange_image);
        // Kept static so another screen can finish this one later.
        activity = this;
        // ArrangeImageAdapter draws every picture through the shared image loader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        // Everything lives in the temp folder under the app-named folder on external storage.
        tempFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), getString(R.string.temp_folder));
        ArrayList<String> paths = new ArrayList<>();
        // Missing zim files are skipped, so the list holds only pictures that exist, still in
        // number order.
        for (int i = 1; i <= 8; i++) {
            File file = new File(tempFolder, "zim" + i + ".jpg");
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            }
        }
        adapter = new ArrangeImageAdapter(this, paths);
        arrangeList = (RecyclerView) findViewById(R.id.rvArrange);
        arrangeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        arrangeList.setAdapter(adapter);
        // Only horizontal drags are enabled. Swipe directions are 0, so onSwiped never runs and
        // nothing is removed by swiping.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Adapter positions are read at move time, so repeated moves during one drag stay
                // correct.
                adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(arrangeList);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((ImageView) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveArrangedImages();
            }
        });
    }

    /**
     * Crops the picture at this position again from its untouched original, so repeated crops do
     * not shrink it; the result replaces the zim file the list shows.
     */
    public void cropPhoto(int position) {
        // The crop result comes back in onActivityResult without a position, so it is kept here.
        cropPosition = position;
        File zim = new File(adapter.getPaths().get(position));
        // For example, zim3.jpg maps to original3.jpg in the same folder.
        File original = new File(zim.getParentFile(), zim.getName().replace("zim", "original"));
        UCrop uCrop = UCrop.of(Uri.fromFile(original), Uri.fromFile(zim));
        if (MyApp.getInstance().isCardLayout) {
            // Card layouts crop to 660:1025; everything else crops square.
            uCrop = uCrop.withAspectRatio(660, 1025);
        } else {
            uCrop = uCrop.withAspectRatio(1, 1);
        }
        uCrop.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // UCrop wrote over the zim file, so only that row is redrawn.
            adapter.notifyItemChanged(cropPosition);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes d1..d8.jpg in the order shown, then opens the lyrics screen.
     */
    private void saveArrangedImages() {
        ArrayList<String> paths = adapter.getPaths();
        try {
            // Output numbering follows list order from d1, so fewer pictures give fewer d files.
            for (int i = 0; i < paths.size(); i++) {
                copy(new File(paths.get(i)), new File(tempFolder, "d" + (i + 1) + ".jpg"));
            }
        } catch (IOException e) {
            Toast.makeText(this, "Save : Failed", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, LyricsActivity.class));
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
