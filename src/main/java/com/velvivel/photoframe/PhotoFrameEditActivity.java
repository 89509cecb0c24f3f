/*
 * Runs a photo-frame editor in which a photo layer (galleryImage) sits under a frame image
 * (mainImage) inside imageLayout, with a movable name TextView on top. onCreate binds the views
 * and reads the photo and frame chosen on earlier screens from static fields in Utils. It then
 * builds the frame grid, the shuffled font list, the color swatch strip and the asset drawable
 * lists. Toolbar taps all land in onClick, which opens one panel and hides the others. The camera
 * path runs through permission request 601 and capture request 701, whose result replaces the
 * photo. Done captures imageLayout into Utils.finalBitmap and opens ShareActivity once the
 * interstitial's close callback fires.
 */
package com.velvivel.photoframe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import com.velvivel.Wallpaper.Utils;
import com.velvivel.Wallpaper.WallpaperItem;
import com.velvivel.photoframe.Touch.TouchTitle;
import com.velvivel.photoframe.Touch.ViewTouchListener;
import com.lymaker.velvivel.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the click listener for the toolbar, panel and sticker buttons, so their
 * taps all arrive in the single onClick switch below, dispatched by view id.
 */
public class PhotoFrameEditActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView mainImage;
    /**
     * Editing panels. onClick keeps them mostly exclusive, hiding the others when one is toggled;
     * addColorLayout and addFontStyleLayout are also the two tabs switched by llColor and
     * llFontStyle.
     */
    RelativeLayout addTextLayout, addFontLayout, addColorLayout, addFontStyleLayout, addStickerLayout;
    EditText nameEdit;
    RecyclerView cakeRecycler, stickerRecycler, fontRecycler, mainRecycler, circleRecycler;
    /**
     * Holds the photo, the frame and the text layer. Its drawing cache is what rlDone captures, so
     * anything meant to appear in the saved picture has to be drawn inside it.
     */
    public RelativeLayout imageLayout;
    ImageView closeView, doneView;
    LinearLayout adContainer;
    SeekBar fontSeekBar;
    private ImageView stickerNumberView, stickerCakeView, stickerTextView, stickerBdayView, stickerSelectView;
    LinearLayout addCakeLayout;
    CakeAdapter cakeAdapter;
    ColorAdapter colorAdapter;

    /**
     * Content URI given to the camera app as its output target. It points at the same file as
     * imagePath.
     */
    Uri photoUri;
    /**
     * File path of the latest capture target, set by createImageFile and read back in
     * onActivityResult. It must stay in step with photoUri, or the decoded photo will not be the
     * one just taken.
     */
    String imagePath = "";
    /**
     * Palette shared by reference with Utils.colors and handed to ColorAdapter.
     */
    int[] colors;
    private static final String[] CIRCLE_COLORS = {
            "Red", "Maroon", "Yellow", "Olive", "Lime", "Green",
            "Cyan", "Teal", "Blue", "Navy", "Magenta", "Purple",
            "remove","remove", "Orange", "Silver", "Gray", "White"
    };
    ArrayList<Shader> gradients = new ArrayList<>();
    ArrayList<com.velvivel.photoframe.model.FontItem> fontList = new ArrayList<>();

    /**
     * nameText is the text layer on the picture. The font list, the color swatches and the opacity
     * seek bar all act on it.
     */
    TextView nameText, cameraText, cakeText, textText, fontText, stickerText, colorText, fontStyleText;
    ImageView cameraIcon, cakeIcon, textIcon, fontIcon, colorIcon, fontStyleIcon, stickerIcon, galleryImage, colorStyleIcon;
    /**
     * Text last confirmed with ivDone. While it is the empty string, the font and color-style
     * panels refuse to open.
     */
    String enteredText = "";
    /**
     * Filled by loadAssetDrawables, one list per asset folder, in the order the folder listing
     * returns.
     */
    private List<Drawable> bdayDrawables = new ArrayList<>();
    private List<Drawable> numberDrawables = new ArrayList<>();
    private List<Drawable> cakeDrawables = new ArrayList<>();
    private List<Drawable> textDrawables = new ArrayList<>();
    /**
     * Kept as a field so the adapter and any later caller share the listener created in
     * setupCakeList.
     */
    CakeAdapter.CakeClickListener cakeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header title comes from the static TouchTitle.title, the same value setupCakeList
        // checks to decide which frame list to show.
        setContentView(R.layout.activity_photo_frame_edit1);
        ((TextView)findViewById(R.id.tital)).setText(TouchTitle.title);

        mainImage = findViewById(R.id.ivMain);
        galleryImage = findViewById(R.id.ivGallery);
        cameraIcon = findViewById(R.id.ivCamera);
        cakeIcon = findViewById(R.id.ivCake);
        colorStyleIcon = findViewById(R.id.ivColorStyle);
        textIcon = findViewById(R.id.ivText);
        fontIcon = findViewById(R.id.ivFont);
        stickerIcon = findViewById(R.id.ivSticker);
        colorIcon = findViewById(R.id.ivColor);
        fontStyleIcon = findViewById(R.id.ivFontStyle);

        nameText = findViewById(R.id.tvName);
        cameraText = findViewById(R.id.tvCamera);
        cakeText = findViewById(R.id.tvCake);
        textText = findViewById(R.id.tvText);
        fontText = findViewById(R.id.tvFont);
        stickerText = findViewById(R.id.tvSticker);
        colorText = findViewById(R.id.tvColor);
        fontStyleText = findViewById(R.id.tvFontStyle);

        imageLayout = findViewById(R.id.rlImage);
        addCakeLayout = findViewById(R.id.llAddCake);
        addTextLayout = findViewById(R.id.rlAddText);
        addFontLayout = findViewById(R.id.rlAddFont);
        addColorLayout = findViewById(R.id.rlAddColor);
        addFontStyleLayout = findViewById(R.id.rlAddFontStyle);
        addStickerLayout = findViewById(R.id.rlAddSticker);

        closeView = findViewById(R.id.ivClose);
        doneView = findViewById(R.id.ivDone);

        nameEdit = findViewById(R.id.etName);
        cakeRecycler = findViewById(R.id.recyclerCake);
        stickerRecycler = findViewById(R.id.recyclerSticker);
        fontRecycler = findViewById(R.id.recyclerFont);

        mainRecycler = findViewById(R.id.recyclerView);
        circleRecycler = findViewById(R.id.circlerecyclerView);
        fontSeekBar = findViewById(R.id.seekFont);

        stickerNumberView = findViewById(R.id.ivStickerNumber);
        stickerCakeView = findViewById(R.id.ivStickerCake);
        stickerTextView = findViewById(R.id.ivStickerText);
        stickerBdayView = findViewById(R.id.ivStickerBday);
        stickerSelectView = findViewById(R.id.ivStickerSelect);

        stickerNumberView.setOnClickListener(this);
        stickerCakeView.setOnClickListener(this);
        stickerTextView.setOnClickListener(this);
        stickerBdayView.setOnClickListener(this);
        stickerSelectView.setOnClickListener(this);

        // Every bottom-toolbar entry routes to onClick; rlDone is the one that captures the
        // picture and moves on.
        findViewById(R.id.rlDone).setOnClickListener(this);
        findViewById(R.id.llCamera).setOnClickListener(this);
        findViewById(R.id.llCake).setOnClickListener(this);
        findViewById(R.id.llText).setOnClickListener(this);
        findViewById(R.id.llFont).setOnClickListener(this);
        findViewById(R.id.llColorStyle).setOnClickListener(this);
        findViewById(R.id.llSticker).setOnClickListener(this);
        findViewById(R.id.llColor).setOnClickListener(this);
        findViewById(R.id.llFontStyle).setOnClickListener(this);
        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);

        adContainer = findViewById(R.id.fbadview);
        // The banner view comes from AppHelper and is appended to adContainer as its last child.
        View mView = com.velvivel.AppHelper.getInstance().getBannerView(this);
        adContainer.addView(mView);

        colors = Utils.colors;

        // The text layer gets a ViewTouchListener built around mainImage with false. The photo
        // layer further down gets the same listener type with true.
        nameText.setOnTouchListener(new ViewTouchListener(mainImage, false));


        // The back arrow goes through onBackPressed, so it shows the same discard confirmation as
        // the system back button.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Closes only the frame grid and leaves the other panels as they are.
        findViewById(R.id.ivCakeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCakeLayout.setVisibility(View.GONE);
            }
        });

        Animation animSlideHome = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_w);
        // The photo picked on the previous screen arrives through the static Utils.galleryBitmap.
        galleryImage.setImageBitmap(Utils.galleryBitmap);
        // Resizing is deferred: setupImageSize waits one second and then the next pre-draw, so it
        // runs after the frame below has started loading.
        setupImageSize();

        // The frame named by Utils.frameImage is loaded with Glide. dontTransform is applied to
        // the same builder before into, so Glide adds no scale-type transformation to the frame.
        RequestBuilder<?> frameRequest = Glide.with(this).load(Utils.frameImage);
        frameRequest.dontTransform();
        frameRequest.into(mainImage);
        // Makes the photo under the frame movable with the same touch handler type as the text,
        // constructed with true.
        galleryImage.setOnTouchListener(new ViewTouchListener(mainImage, true));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mainRecycler.setLayoutManager(layoutManager);

        // Horizontal strip of color swatches, with one item per entry in the palette.
        LinearLayoutManager layoutManagerColor = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        circleRecycler.setLayoutManager(layoutManagerColor);
        colorAdapter = new ColorAdapter(colors);
        circleRecycler.setAdapter(colorAdapter);

        // setupCakeList reads the frame list of the screen the user came from; loadFonts builds
        // and shuffles the fonts; loadAssetDrawables reads four asset folders synchronously on
        // this thread.
        setupCakeList();
        loadFonts();
        loadAssetDrawables();

        // The seek bar sets the opacity of the text layer.
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The cast to float before dividing keeps the fraction; integer division would
                // give 0 for every value below 255. With a 0 to 255 range, progress 128 gives 128
                // / 255 ≈ 0.502, roughly half-transparent text.
                float alphaPct = (float) progress / 255;
                nameText.setAlpha(alphaPct);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Prepares an output file, exposes it through a FileProvider URI and starts the system camera
     * with request code 701. The picture is read back in onActivityResult.
     */
    private void launchCamera() {
        // Proceeds only when Utils reports storage available; otherwise the user sees a short
        // toast and nothing else happens.
        if (Utils.isSdCardAvailable()) {
            // Prepares the target directory before createImageFile names a file inside it.
            Utils.prepareImageDir();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The authority is the package name plus ".provider", which has to match the
                // provider declared for this app or getUriForFile throws.
                photoUri = FileProvider.getUriForFile(PhotoFrameEditActivity.this, this.getApplicationContext().getPackageName() + ".provider", createImageFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Grants read and write on the URI to every activity that can handle the capture
            // intent, since the camera app writes into this app's file through that URI.
            List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With EXTRA_OUTPUT set, the camera writes the full image to photoUri, and the result
            // intent's data is not used.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 701);
        } else {
            Toast.makeText(PhotoFrameEditActivity.this, "Insert SD Card", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Names the file "images1" plus the current time in milliseconds and ".png": with getTime() at
     * 5000 the name is "images15000.png". Only the File object is built; nothing is written to
     * disk here.
     */
    private File createImageFile() throws IOException {
        imagePath = "";
        File image = new File(Utils.imageDir, "images" + Integer.toString(1) + new Date().getTime() + ".png");
        // imagePath joins Utils.imageDir and the name directly, with no separator added, so it
        // names the same file as image only when imageDir already ends in one.
        imagePath = Utils.imageDir + image.getName();
        return image;
    }

    /**
     * For each of the four asset folders, lists the files and decodes each into a Drawable
     * appended to that folder's list. Any IOException ends the whole load silently, so later
     * folders stay empty. The lists are never cleared here, so a second call would duplicate
     * entries.
     */
    private void loadAssetDrawables() {
        try {
            AssetManager am = getAssets();
            String[] bdays = am.list("bday");

            for (int i = 0; i < bdays.length; i++) {
                InputStream mInputStream = getAssets().open("bday/" + bdays[i]);
                // Whatever createFromStream returns is appended as is, so list positions follow
                // the folder listing one to one.
                bdayDrawables.add(Drawable.createFromStream(mInputStream, null));
                mInputStream.close();
            }
            String[] cakes = am.list("cakes");

            for (int i = 0; i < cakes.length; i++) {
                InputStream mInputStream = getAssets().open("cakes/" + cakes[i]);
                cakeDrawables.add(Drawable.createFromStream(mInputStream, null));
                mInputStream.close();
            }

            String[] numbers = am.list("number");

            for (int i = 0; i < numbers.length; i++) {
                InputStream mInputStream = getAssets().open("number/" + numbers[i]);
                numberDrawables.add(Drawable.createFromStream(mInputStream, null));
                mInputStream.close();
            }

            String[] texts = am.list("text");

            for (int i = 0; i < texts.length; i++) {
                InputStream mInputStream = getAssets().open("text/" + texts[i]);
                textDrawables.add(Drawable.createFromStream(mInputStream, null));
                mInputStream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Tints six icons white with SRC_ATOP, which keeps each icon's shape and alpha but replaces
     * its color. Callers pass the tapped icon first, yet every one of the six, select included,
     * gets the same white.
     */
    public void setIconsWhite(ImageView select, ImageView whiteOne, ImageView whiteTwo, ImageView whiteThree, ImageView whiteFour, ImageView whiteSix) {

        select.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        whiteOne.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        whiteTwo.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        whiteThree.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        whiteFour.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        whiteSix.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Clears the list first so repeated calls do not duplicate entries, then adds 30 font file
     * names from the assets root.
     */
    public void loadFonts() {
        fontList.clear();
        fontList.add(new com.velvivel.photoframe.model.FontItem("b2.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b3.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b4.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b5.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b6.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b7.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b8.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b9.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b10.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b11.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b12.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b13.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b14.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b15.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b16.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b17.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b18.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b19.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b20.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b21.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b23.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b24.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b25.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b26.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b27.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b28.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b29.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b30.ttf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b31.otf"));
        fontList.add(new com.velvivel.photoframe.model.FontItem("b32.otf"));
        // Shuffling gives a different order on each launch. The adapter and the listener index the
        // same shuffled list, so a position from a tap maps to the font shown at that position.
        Collections.shuffle(fontList);
        FontAdapter.FontClickListener fontListener = new FontAdapter.FontClickListener() {
            @Override
            public void onFontSelected(int position) {
                // The path is resolved relative to the assets root, and a new Typeface is created
                // on every tap.
                Typeface face = Typeface.createFromAsset(getAssets(), fontList.get(position).getPath());
                nameText.setTypeface(face);
            }
        };

        FontAdapter fontAdapter = new FontAdapter(this, fontList, fontListener);
        // The strip's size does not depend on its contents, so adapter changes need not re-measure
        // the RecyclerView.
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontRecycler.setAdapter(fontAdapter);
    }

    /**
     * Shows the frames of the current list (frames or cards) in a two-column grid. Picking one
     * replaces the frame shown behind the photo.
     */
    public void setupCakeList() {

        cakeRecycler.setHasFixedSize(true);
        // Two-column grid of frames.
        cakeRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        // The frames of the list the user came from: greeting cards or photo frames.
        final ArrayList<WallpaperItem> frames = "Greeting Card".equals(TouchTitle.title) ? PhotoFrameListActivity1.wallpapers : PhotoFrameListActivity.wallpapers;
        // The tapped position indexes the same frames list the adapter was built with. The choice
        // goes into the static Utils.frameImage, the grid closes, and Glide reloads mainImage with
        // the new frame.
        cakeListener = new CakeAdapter.CakeClickListener() {
            @Override
            public void onItemClick(int position) {
                Utils.frameImage = frames.get(position).getFramePath();
                addCakeLayout.setVisibility(View.GONE);
                RequestBuilder<?> mBuilder = Glide.with(PhotoFrameEditActivity.this).load(frames.get(position).getFramePath());
                mBuilder.into(mainImage);

            }
        };
        // The adapter receives the same list object as the listener, keeping positions aligned
        // between display and click.
        cakeAdapter = new CakeAdapter(frames, this, cakeListener);
        cakeRecycler.setAdapter(cakeAdapter);
    }

    /**
     * Posts to a Handler on the current thread's looper after 1000 ms, then registers a one-shot
     * pre-draw listener that copies mainImage's measured size onto the photo layer, the container
     * and the frame.
     */
    void setupImageSize() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // One-element arrays, because the anonymous listener can only capture effectively
                // final locals yet needs to store values.
                final int[] height = new int[1];
                final int[] width = new int[1];
                // Once the frame image is measured, size the editable area and the photo to it
                ViewTreeObserver vto = mainImage.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        // Removing itself first makes the listener run once; left registered, it
                        // would resize the views before every frame.
                        mainImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        height[0] = mainImage.getMeasuredHeight();
                        width[0] = mainImage.getMeasuredWidth();
                        // The photo layer, its container and the frame itself take the frame's
                        // measured width and height. That keeps the photo, the text and the frame
                        // in the same bounds when the container is captured.
                        imageLayout.requestLayout();
                        imageLayout.getLayoutParams().width = width[0];
                        imageLayout.getLayoutParams().height = height[0];
                        galleryImage.getLayoutParams().width = width[0];
                        galleryImage.getLayoutParams().height = height[0];
                        mainImage.getLayoutParams().width = width[0];
                        mainImage.getLayoutParams().height = height[0];

                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                });
            }
        }, 1000);
    }

    /**
     * Only request 701 with RESULT_OK is handled. The photo is decoded from imagePath rather than
     * from the returned intent, and on an IOException the photo layer keeps its previous bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 701 && resultCode == RESULT_OK) {
            try {
                Bitmap mBitmap = Utils.decodeBitmap(imagePath);
                galleryImage.setImageBitmap(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces default back handling with a confirmation. Only "Yes" finishes the activity, and
     * setCancelable(false) means neither back nor an outside tap dismisses the dialog, so the user
     * must pick one.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want Discard this Picture?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the keyboard and the text panel without applying what was typed.
            case R.id.ivClose:
                com.velvivel.AppHelper.getInstance().hideKeyboard(this);
                addTextLayout.setVisibility(View.GONE);
                break;
            // Closes the editing panels and captures imageLayout's drawing cache as the final
            // picture.
            case R.id.rlDone:
                addCakeLayout.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                addFontLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);
                imageLayout.setDrawingCacheEnabled(true);
                Bitmap snapshot = Bitmap.createBitmap(imageLayout.getDrawingCache());
                if (snapshot != null) {
                    // Recycles the previous final bitmap before replacing it, releasing its pixel
                    // memory.
                    if (com.velvivel.Wallpaper.Utils.finalBitmap != null) {
                        com.velvivel.Wallpaper.Utils.finalBitmap.recycle();
                        com.velvivel.Wallpaper.Utils.finalBitmap = null;
                    }
                    Utils.finalBitmap = snapshot;
                }
                // Turns the drawing cache off a second later, after the snapshot has been taken.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageLayout.setDrawingCacheEnabled(false);
                    }
                }, 1000);
                // ShareActivity starts, and this activity finishes, only from the interstitial's
                // close callback, so if that callback never fires the user stays on this screen.
                com.velvivel.InterstitialManager.getInstance().showAd(this, new com.velvivel.InterstitialManager.OnAdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(PhotoFrameEditActivity.this, ShareActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });


                break;
            // Commits the typed text to enteredText and the text layer; from then on the font and
            // color-style panels can open.
            case R.id.ivDone:
                com.velvivel.AppHelper.getInstance().hideKeyboard(this);
                addTextLayout.setVisibility(View.GONE);
                enteredText = nameEdit.getText().toString();
                nameText.setText(enteredText);
                break;
            // Highlights the camera entry, then either opens the camera at once or asks for
            // storage and camera permissions with request code 601, which
            // onRequestPermissionsResult answers by opening the camera.
            case R.id.llCamera:
                setIconsWhite(cameraIcon, cakeIcon, textIcon, fontIcon, colorStyleIcon, stickerIcon);

                setTextsWhite(cameraText, cakeText, textText, fontText, stickerText);
                String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                if (com.velvivel.AppHelper.hasPermissions(this, cameraPermissions)) {
                    launchCamera();
                } else {
                    ActivityCompat.requestPermissions(PhotoFrameEditActivity.this, cameraPermissions, 601);
                }
                addCakeLayout.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                addFontLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);

                break;
            // Toggles the frame grid and hides the text, font and sticker panels.
            case R.id.llCake:
                setIconsWhite(cakeIcon, cameraIcon, textIcon, fontIcon, colorStyleIcon, stickerIcon);
                setTextsWhite(cakeText, cameraText, textText, fontText, stickerText);
                if (addCakeLayout.getVisibility() == View.VISIBLE) {
                    addCakeLayout.setVisibility(View.GONE);
                } else {
                    addCakeLayout.setVisibility(View.VISIBLE);
                }

                addTextLayout.setVisibility(View.GONE);
                addFontLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);
                break;

            // The keyboard is shown and the EditText focused before the toggle, so this happens
            // even when the tap closes the text panel.
            case R.id.llText:
                com.velvivel.AppHelper.getInstance().showKeyboard(this);
                nameEdit.requestFocus();
                setIconsWhite(textIcon, cameraIcon, cakeIcon, fontIcon, colorStyleIcon, stickerIcon);

                setTextsWhite(textText, cameraText, cakeText, fontText, stickerText);
                if (addTextLayout.getVisibility() == View.VISIBLE) {
                    addTextLayout.setVisibility(View.GONE);
                } else {
                    addTextLayout.setVisibility(View.VISIBLE);
                }
                addCakeLayout.setVisibility(View.GONE);
                addFontLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);
                break;
            // Returns before any highlight or panel change while no text has been confirmed.
            // Otherwise it toggles the font panel and also hides the color panel.
            case R.id.llFont:
                if (enteredText.equals("")) {
                    Toast.makeText(this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                    return;
                }
                setIconsWhite(fontIcon, textIcon, cameraIcon, cakeIcon, colorStyleIcon, stickerIcon);
                setTextsWhite(fontText, textText, cameraText, cakeText, stickerText);
                if (addFontLayout.getVisibility() == View.VISIBLE) {
                    addFontLayout.setVisibility(View.GONE);
                } else {
                    addFontLayout.setVisibility(View.VISIBLE);
                }
                addCakeLayout.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);
                addColorLayout.setVisibility(View.GONE);
                break;

            // Same gate as llFont; it toggles the color panel and hides the font panel. The
            // highlight calls pass the same arguments as llFont, and every target ends up white
            // either way.
            case R.id.llColorStyle:
                if (enteredText.equals("")) {
                    Toast.makeText(this, "Please Add Text...", Toast.LENGTH_SHORT).show();
                    return;
                }
                setIconsWhite(fontIcon, textIcon, cameraIcon, cakeIcon, colorStyleIcon, stickerIcon);
                setTextsWhite(fontText, textText, cameraText, cakeText, stickerText);
                if (addColorLayout.getVisibility() == View.VISIBLE) {
                    addColorLayout.setVisibility(View.GONE);
                } else {
                    addColorLayout.setVisibility(View.VISIBLE);
                }
                addCakeLayout.setVisibility(View.GONE);
                addTextLayout.setVisibility(View.GONE);
                addStickerLayout.setVisibility(View.GONE);
                addFontLayout.setVisibility(View.GONE);
                break;

            // Tab inside the color area: color turns white, font style gray, and only the color
            // layout stays shown.
            case R.id.llColor:
                colorIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                fontStyleIcon.setColorFilter(getResources().getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
                colorText.setTextColor(getResources().getColor(R.color.colorWhite));
                fontStyleText.setTextColor(getResources().getColor(R.color.colorGray));
                addColorLayout.setVisibility(View.VISIBLE);
                addFontStyleLayout.setVisibility(View.GONE);
                break;

            // Opposite tab: font style white, color gray, and only the font-style layout stays
            // shown.
            case R.id.llFontStyle:
                fontStyleIcon.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
                colorIcon.setColorFilter(getResources().getColor(R.color.colorGray), PorterDuff.Mode.SRC_ATOP);
                fontStyleText.setTextColor(getResources().getColor(R.color.colorWhite));
                colorText.setTextColor(getResources().getColor(R.color.colorGray));
                addColorLayout.setVisibility(View.GONE);
                addFontStyleLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Answers request 601 by checking the requested permissions again through
     * AppHelper.hasPermissions rather than reading grantResults. If the check passes the camera
     * opens; otherwise nothing happens until the camera entry is tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 601) {
            if (com.velvivel.AppHelper.hasPermissions(this, permissions)) {
                launchCamera();
            }
        }
    }

    /**
     * Lists color swatches for the text layer. Item count and binding come from the colors array
     * while mode equals "no", ignoring case, which is its initial value; any other mode counts the
     * shaders list instead.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private int[] colors;
        private ArrayList<Shader> shaders;
        String mode = "no";

        /**
         * Keeps a reference to the palette array it is given.
         */
        ColorAdapter(int[] colors) {
            this.colors = colors;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself.
            View mView = inflater.inflate(R.layout.v_horizontal_item_view, parent, false);

            ColorViewHolder viewHolder = new ColorViewHolder(mView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            if (mode.equalsIgnoreCase("no")) {
                return colors.length;
            } else {
                return shaders.size();
            }
        }

        @Override
        public void onBindViewHolder(final ColorViewHolder holder, final int position) {

            if (mode.equalsIgnoreCase("no")) {
                int color = colors[position];

                holder.colorSwatch.setTag(position);

                // mutate: each swatch gets its own shape, not the one all inflated copies share.
                GradientDrawable bgShape = (GradientDrawable) holder.colorSwatch.getBackground().mutate();
                bgShape.setStroke(2, getResources().getColor(R.color.colorWhite));
                bgShape.setColor(color);
                holder.colorSwatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read back from the view's tag, which onBindViewHolder
                        // resets each time a recycled view is rebound.
                        int position = (int) v.getTag();
                        // Sets the text layer's color from the palette, then rebinds every swatch.
                        getActivity().nameText.setTextColor(colors[position]);

                        notifyDataSetChanged();
                    }
                });

            }
        }

        /**
         * Returns the enclosing activity so the click handler can reach nameText.
         */
        final PhotoFrameEditActivity getActivity() {
            return PhotoFrameEditActivity.this;
        }

        /**
         * Item view with two images: the one with id image is hidden and the one with id image1 is
         * shown and used as the color swatch.
         */
        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorSwatch;
            ImageView hiddenImage;

            ColorViewHolder(View itemView) {
                super(itemView);
                hiddenImage = itemView.findViewById(R.id.image);
                colorSwatch = itemView.findViewById(R.id.image1);
                ImageView selectImageView = itemView.findViewById(R.id.image_select);
                RelativeLayout layoutCircle = itemView.findViewById(R.id.circleLayout);
                hiddenImage.setVisibility(View.GONE);
                colorSwatch.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Colors five toolbar labels white. Like setIconsWhite, every argument gets white whatever its
     * parameter name, while colorText and fontStyleText are not among the callers' arguments, so
     * the tab colors set in llColor and llFontStyle stay as they were.
     */
    public void setTextsWhite(TextView selectedTextView, TextView grayText, TextView grayTwoText, TextView grayThreeText, TextView grayFourText) {
        selectedTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        grayText.setTextColor(getResources().getColor(R.color.colorWhite));
        grayTwoText.setTextColor(getResources().getColor(R.color.colorWhite));
        grayThreeText.setTextColor(getResources().getColor(R.color.colorWhite));
        grayFourText.setTextColor(getResources().getColor(R.color.colorWhite));
    }
}
