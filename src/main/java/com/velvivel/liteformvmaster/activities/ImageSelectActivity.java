/*
 * Runs a gallery picker. loadFolders reads image paths from MediaStore, groups them by parent
 * directory into Category objects that hold Track items, and lists them; tapping a folder swaps
 * that list for a three-column grid of its Tracks. The chosen paths live in
 * MyApp.getInstance().selectedImages, a list shared by the adapters, the horizontal strip and the
 * counter, which the callbacks refresh after each change. The done button requires exactly 8
 * picks, then SaveImagesTask writes each one as a pair of JPEG files into a temp folder and, after
 * an ad, opens ArrangeImageActivity. onCreate sets up views and listeners before loadFolders,
 * which fills the folder list view.
 */
package com.velvivel.liteformvmaster.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.velvivel.AdManager;
import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.adapter2.FolderAdapter;
import com.velvivel.liteformvmaster.adapter2.ImageAdapter;
import com.velvivel.liteformvmaster.adapter2.ImageListAdapter;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.velvivel.liteformvmaster.model.Category;
import com.velvivel.liteformvmaster.model.Track;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class ImageSelectActivity extends BaseActivity implements FolderAdapter.OnFolderClickListener, ImageAdapter.OnImageSelectListener, ImageListAdapter.OnImageClickListener {

    /**
     * Holds the latest instance, assigned in onCreate.
     */
    public static Activity activity;
    private ImageAdapter folderItemAdapter;
    private RecyclerView folderItemList;
    private ImageListAdapter imageAdapter;
    private RecyclerView imageList;
    private FolderAdapter folderAdapter;
    private RecyclerView folderList;
    private ImageView backButton;

    private ProgressDialog progressDialog;
    private ImageView doneButton;
    /**
     * Directory paths that loadFolders appends in sorted order, read by index as folder names.
     */
    private ArrayList<String> mDirs = new ArrayList<>();
    /**
     * One Category per directory that could be listed. Its positions are the ones FolderAdapter
     * reports to onFolderClick, and onItemClick scans every entry.
     */
    private ArrayList<Category> folders = new ArrayList<>();
    private TextView titleText;
    private TextView totalCountText;

    /**
     * clearMemory is posted to the main-thread Handler, so with a delay of 0 it runs after the
     * current message instead of inside it. Glide requires memory clearing on the main thread,
     * while clearDiskCache runs on the AsyncTask pool.
     */
    public void clearImageCache() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ImageSelectActivity.this).clearMemory();
                }
            }, 0);

            // Disk cache must be cleared off the main thread
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ImageSelectActivity.this).clearDiskCache();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one Category per distinct parent directory of the images MediaStore reports. The
     * TreeSet removes duplicate directories and sorts them, so mDirs and dirPaths follow the same
     * order.
     */
    private void loadFolders() {
        Uri uri;
        String[] projection;
        Cursor cursor;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        projection = new String[]{MediaStore.Images.Media.DATA};
        TreeSet treeSet = new TreeSet();
        String[] dirPaths = null;
        if (uri != null) {
            // managedQuery lets the activity manage the cursor's lifecycle, so it is not closed
            // here.
            cursor = managedQuery(uri, projection, null, null, null);
        } else {
            cursor = null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                // Keeps the parent directory. For "/sdcard/DCIM/Camera/a.jpg" that is
                // "/sdcard/DCIM/Camera".
                String dir = path.substring(0, path.lastIndexOf("/"));
                try {
                    treeSet.add(dir);
                } catch (Exception unused) {
                }
            } while (cursor.moveToNext());
            // dirPaths stays null when the cursor is empty. In that case treeSet is also empty, so the
            // loop below never reads from it.
            dirPaths = new String[treeSet.size()];
            treeSet.toArray(dirPaths);

            this.mDirs.addAll(treeSet);
        }
        this.folders.clear();
        ArrayList imagePaths = new ArrayList();
        for (int i = 0; i < treeSet.size(); i++) {
            Category category = new Category();
            // The name comes from mDirs, while the files come from dirPaths[i]. The two match only
            // while mDirs holds just this call's entries.
            category.setName(this.mDirs.get(i));
            // listFiles gives null for a path it cannot list, and then no Category is added, so
            // folders can be shorter than treeSet.
            File[] listFiles = new File(dirPaths[i]).listFiles();
            ArrayList images = new ArrayList();
            if (listFiles != null) {
                int imageCount = 0;
                // Only the direct children of the directory are checked, not files in subfolders.
                for (File file : listFiles) {
                    try {
                        if (file.isDirectory()) {
                            file.listFiles();
                        }
                        // Matches the name's ending in any case, so ".Jpg" counts while a name
                        // like "x.jpg.txt" does not.
                        String name = file.getName().toLowerCase(Locale.ROOT);
                        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp")) {
                            imagePaths.add(file.getAbsolutePath());
                            imageCount++;
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            sb.append(file.getAbsolutePath());
                            Log.d("path", sb.toString());
                            // Every Track starts unselected, and the selection state lives on
                            // these shared objects.
                            images.add(new Track(file.getAbsolutePath(), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The count equals the number of Tracks added for this folder.
                category.setCount(imageCount);
                category.setItems(images);
                this.folders.add(category);
            }
        }
        // This activity is the click listener, so taps come back through onFolderClick.
        this.folderAdapter = new FolderAdapter(this.folders, this);
        this.folderList.setLayoutManager(new LinearLayoutManager(this.context));
        this.folderList.setItemAnimator(new DefaultItemAnimator());
        this.folderList.setAdapter(this.folderAdapter);
        this.folderAdapter.notifyDataSetChanged();
        Log.e("#DEBUG", new Gson().toJson(this.folders));

    }

    @SuppressLint({"NewApi"})
    protected void initViews() {

        // Empties the shared selection so each visit starts with none. The strip adapter below
        // wraps this same list.
        MyApp.getInstance().selectedImages.clear();
        getResources().getString(R.string.app_name);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.setCancelable(false);
        this.backButton = (ImageView) findViewById(R.id.back);

        this.titleText = (TextView) findViewById(R.id.tvTitle);
        this.titleText.setText("Gallery");

        this.folderList = (RecyclerView) findViewById(R.id.rvGalleryFolder);
        this.folderItemList = (RecyclerView) findViewById(R.id.rvFolderItemList);
        this.imageList = (RecyclerView) findViewById(R.id.rvImageList);
        this.totalCountText = (TextView) findViewById(R.id.tvTotalCount);
        this.doneButton = (ImageView) findViewById(R.id.llDone);

        // The adapter is given the shared list itself, so later changes show up after
        // notifyDataSetChanged.
        this.imageAdapter = new ImageListAdapter(MyApp.getInstance().selectedImages, this);
        // The selected-images strip scrolls horizontally, and items are not drawn in reverse order.
        this.imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.imageList.setItemAnimator(new DefaultItemAnimator());
        this.imageList.setAdapter(this.imageAdapter);
    }

    /**
     * Scales a 70 by 70 play-button size and a 40-pixel left margin from a 1080 by 1920 reference
     * screen. On 720 by 1280 this gives 720*70/1080 = 46 wide, 1280*70/1920 = 46 high and a margin
     * of 720*40/1080 = 26, using integer division.
     */
    public void setupPreviewLayout() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int playWidth = (width * 70) / 1080;
        int playHeight = (height * 70) / 1920;
        RelativeLayout.LayoutParams prevPlayLayoutParam = new RelativeLayout.LayoutParams(playWidth, playHeight);
        prevPlayLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        prevPlayLayoutParam.setMargins(width * 40 / 1080, 0, 0, 0);
    }

    /**
     * onPreExecute takes a copy of the selection on the main thread, doInBackground writes the
     * files, and onPostExecute reads the result, where null means success and any other string
     * means failure.
     */
    class SaveImagesTask extends AsyncTask<String, String, String> {
        private ArrayList<String> selectedPaths = new ArrayList<>();

        SaveImagesTask() {
        }

        @Override
        public void onPostExecute(String result) {
            ImageSelectActivity.this.progressDialog.dismiss();
            // On failure the user stays on this screen with the selection kept.
            if (result != null) {
                Toast.makeText(ImageSelectActivity.this.context, "Could not save the photos", Toast.LENGTH_SHORT).show();
                return;
            }
            ImageSelectActivity.this.clearImageCache();
            super.onPostExecute(result);
            // ArrangeImageActivity opens only after the ad closes.
            AdManager.getInstance().showAd(ImageSelectActivity.this, new AdManager.AdCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(ImageSelectActivity.this.context, ArrangeImageActivity.class);
                    ImageSelectActivity.this.startActivity(intent);
                }
            });

        }

        @Override
        public void onPreExecute() {
            ImageSelectActivity.this.progressDialog.show();
            this.selectedPaths.clear();
            // Copying here means later edits to the shared list do not change the loop in
            // doInBackground.
            this.selectedPaths.addAll(ImageSelectActivity.this.app.getSelectedImages());
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // The counter runs from 1 to size so the file names start at 1. Eight picks give
            // zim1.jpg to zim8.jpg and original1.jpg to original8.jpg.
            int i = 1;
            while (i < this.selectedPaths.size() + 1) {
                // The folder is the external storage root plus the app name, and it is rebuilt on
                // each pass.
                String appDir = Environment.getExternalStorageDirectory() + "/" + ImageSelectActivity.this.getResources().getString(R.string.app_name);
                Bitmap bitmap = BitmapFactory.decodeFile(this.selectedPaths.get(i - 1));
                String zim = "zim" + i + ".jpg";
                String orginal = "original" + i + ".jpg";
                File mydir = new File(appDir + File.separator + ImageSelectActivity.this.getString(R.string.temp_folder));
                // mkdirs creates any missing parent folders and does nothing if the folder already
                // exists.
                mydir.mkdirs();
                File zimFile = new File(mydir, zim);
                File origFile = new File(mydir, orginal);
                // Only the zim file is deleted first. Opening a FileOutputStream truncates an
                // existing original file anyway.
                if (zimFile.exists()) {
                    zimFile.delete();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(zimFile); FileOutputStream out1 = new FileOutputStream(origFile)) {

                    // Both files get the same bitmap at JPEG quality 90. If decodeFile returned
                    // null, this throws, both streams are closed, the catch logs it, and the save
                    // stops with a failure.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out1);
                    out1.flush();
                    out1.close();
                } catch (Exception e) {
                    Log.e("#DEBUG", "   Save : Failed");
                    // Stops at the first failure, so files written for earlier indexes stay in
                    // place.
                    return "failed";
                }
                i++;
            }
            return null;
        }
    }

    protected void initData() {

    }

    protected void setListeners() {

        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly 8 is required. With 7 or 9 only the toast is shown.
                if (MyApp.getInstance().selectedImages.size() == 8) {
                    // The empty argument array is enough because doInBackground reads
                    // selectedPaths, not its parameters.
                    new SaveImagesTask().execute(new String[0]);
                } else {
                    Toast.makeText(ImageSelectActivity.this.context, "Please Select 8 Photos", Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageSelectActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the contents of a folder are showing, back first returns to the folder list instead
        // of leaving the screen.
        if (this.folderItemList.getVisibility() == View.VISIBLE) {
            this.titleText.setText("Gallery");
            this.folderItemList.setVisibility(View.GONE);
            this.folderList.setVisibility(View.VISIBLE);
            return;
        }
        // With the folder list showing, the base class handles back, which leaves the screen.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_select);
        activity = this;
        initViews();
        initData();
        setListeners();
        loadFolders();
        setupPreviewLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here directly. From the folder list it goes to onBackPressed, which runs
        // the same visibility check and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.folderItemList.getVisibility() == View.VISIBLE) {
                this.titleText.setText("Gallery");
                this.folderItemList.setVisibility(View.GONE);
                this.folderList.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        }
        // Returns true for back so the event is consumed, and passes any other key to the base
        // class.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the action bar's up button.
        if (menuItem.getItemId() == android.R.id.home) {
            if (this.folderItemList.getVisibility() == View.VISIBLE) {
                this.titleText.setText("Gallery");
                this.folderItemList.setVisibility(View.GONE);
                this.folderList.setVisibility(View.VISIBLE);
            } else {
                onBackPressed();
            }
        }
        // The base class still gets the item after the up button is handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onFolderClick(int position) {
        this.folderItemList.setVisibility(View.VISIBLE);
        this.folderList.setVisibility(View.GONE);

        // Shows only the last path segment, so "/sdcard/DCIM/Camera" becomes "Camera".
        this.titleText.setText(this.folders.get(position).getName().substring(this.folders.get(position).getName().lastIndexOf("/") + 1));


        // A new adapter is made on each tap, but it wraps the Category's own Track list, so
        // selected marks stay when the user switches folders.
        this.folderItemAdapter = new ImageAdapter(this.folders.get(position).getItems(), this);
        // Lays out the images in three columns.
        this.folderItemList.setLayoutManager(new GridLayoutManager(this, 3));
        this.folderItemList.setItemAnimator(new DefaultItemAnimator());
        this.folderItemList.setAdapter(this.folderItemAdapter);
        this.folderItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageSelected(int position) {

        // Shows the current selection size in brackets, for example "(5)" after five picks.
        this.totalCountText.setText(String.format("(%s)", new Object[]{String.valueOf(MyApp.getInstance().selectedImages.size())}));
        this.imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, String path) {
        // Removes by position in the selection. path is then used to clear the selected mark on
        // every folder's Track that equals new Track(path).
        MyApp.getInstance().getSelectedImages().remove(position);
        for (int i = 0; i < this.folders.size(); i++) {
            if (this.folders.get(i).getItems().contains(new Track(path))) {
                this.folders.get(i).getItems().get(this.folders.get(i).getItems().indexOf(new Track(path))).setSelected(false);
                this.folderAdapter.notifyDataSetChanged();
                this.folderItemAdapter.notifyDataSetChanged();
            }
        }
        // Refreshes the counter and the strip after the removal, so both match the shared list.
        this.totalCountText.setText(String.format("(%s)", new Object[]{String.valueOf(MyApp.getInstance().selectedImages.size())}));
        this.imageAdapter.notifyDataSetChanged();
    }
}
