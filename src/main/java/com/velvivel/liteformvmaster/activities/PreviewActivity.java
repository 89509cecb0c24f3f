/*
 * Plays a lyric slideshow over the user's images with the chosen audio, and renders the same
 * effect frame by frame into JPEG files that a video task encodes. Preview runs playMusic into
 * playSlideshow, which shows one image every 3800 ms through the current theme's
 * showSecondaryLyric method. Saving runs startSaving into the theme's showPrimaryLyric method. For
 * theme 0, one drawing-cache snapshot per lyric goes through SaveFrameTask; themes 1 to 7 use
 * CaptureFramesTask to grab 34 frames of saveLayout and SaveFramesTask to write them. Each task's
 * result picks the next lyric from savedFrameCount until all eight lyrics are written, and then
 * CreateVideoTask runs if a save was requested. Both paths and the lifecycle methods share the
 * static flags isPaused, isSaveComplete and isSaveRequested, the two handlers and savedFrameCount,
 * and resetSaveState is the one place that cancels tasks, drops queued steps and deletes temp
 * frames.
 */
package com.velvivel.liteformvmaster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.velvivel.AdManager2;
import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.adapter2.FontAdapter;
import com.velvivel.liteformvmaster.adapter2.TextureCopier;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.velvivel.liteformvmaster.encoding.AddMusicTask;
import com.velvivel.liteformvmaster.encoding.CreateVideoTask;
import com.velvivel.liteformvmaster.permission.AppState;
import com.lymaker.velvivel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

/**
 * Most state sits in instance fields that the UI thread and the background tasks both touch, plus
 * static flags; the tasks and adapters are inner classes so they read and write those fields
 * directly.
 */
public class PreviewActivity extends BaseActivity {

    /**
     * Request code shared by the theme picker and the settings screen; when either returns,
     * onActivityResult only stops playback, so the user restarts the preview with the play button.
     */
    public static int themeRequestCode = 888;
    /**
     * Theme selector: each value 0 to 7 maps to one preview routine in playSlideshow and one save
     * routine in startSaving, and the frame-writing tasks branch on it again. Any other value
     * shows and saves nothing, though playSlideshow still schedules its next tick.
     */
    public static int themeStyle;
    /**
     * Checked at the start of every save step; when true the step calls resetSaveState and returns
     * instead of capturing. onPause, saveFailed and the dialog's close button set it; onResume
     * (after layout), restartPreview and most menu actions clear it.
     */
    public static boolean isPaused;
    /**
     * Set once every frame of a save is on disk, 8 snapshots for theme 0 or 272 frames for the
     * others. While it is true resetSaveState leaves the temp frames alone and the name dialog
     * sends them straight to CreateVideoTask.
     */
    public static boolean isSaveComplete;
    /**
     * Set by the name dialog's submit and cleared by close, saveFailed and showSaveFinished; a
     * finished capture only starts CreateVideoTask while it is true, and onPause/onResume use it
     * to drop and rebuild the progress dialog.
     */
    public static boolean isSaveRequested;
    /**
     * Pixel height used for every height that is scaled from the 1920 px reference, and for
     * picking the frame size in captureView.
     */
    public static int screenHeight;
    /**
     * Holds the lyric being saved; its wrapped lines, typeface and text colour are copied into the
     * views built in primaryTextLayout, so changes to font or colour reach the save through this
     * view.
     */
    public static TextView primaryLyricText;
    /**
     * The preview counterpart of primaryLyricText; the preview routines split and copy from it
     * into secondaryTextLayout.
     */
    public static TextView secondaryLyricText;
    /**
     * Set in onCreate and used only as the context for this screen's toasts.
     */
    public static Activity currentActivity;
    /**
     * Spinner shown while the card layout waits for its first layout pass; built in bindViews and
     * not cancelable by the user.
     */
    public static ProgressDialog progressDialog;
    /**
     * True lets each lyric's own index pick its corner; false makes every text builder replace
     * that index with pendingPosition before placing text.
     */
    public static boolean isDefaultPosition = true;
    /**
     * Pixel width used for every width scaled from the 1080 px reference and for the square
     * layout's side.
     */
    public static int screenWidth;
    /**
     * Each animation is loaded twice. Save routines use the A copies of zoom, move,
     * crossFadeImage, imageZoomOut, slide, crossCome, zoomInText, centerZoom and centerZoomRotate,
     * plus centerZoomImageB and slideImageZoomB; preview routines use the B copies plus
     * centerZoomImageA and slideImageZoomA. cancelActiveAnimations and cancelSecondaryAnimations
     * can therefore each cancel their own path's set without stopping the other.
     */
    Animation zoomLeftA;
    Animation zoomRightA;
    Animation zoomUpA;
    Animation zoomBottomA;
    Animation moveRightA;
    Animation moveLeftA;
    Animation moveUpA;
    Animation moveBottomA;
    Animation zoomLeftB;
    Animation zoomRightB;
    Animation zoomUpB;
    Animation zoomBottomB;
    Animation moveRightB;
    Animation moveLeftB;
    Animation moveUpB;
    Animation moveBottomB;
    Animation slideFromLeftA;
    Animation slideFromRightA;
    Animation slideFromBotA;
    Animation slideFromTopA;
    Animation slideFromLeftB;
    Animation slideFromRightB;
    Animation slideFromBotB;
    Animation slideFromTopB;
    Animation crossCome1A;
    Animation crossCome2A;
    Animation crossCome3A;
    Animation crossCome4A;
    Animation crossCome1B;
    Animation crossCome2B;
    Animation crossCome3B;
    Animation crossCome4B;
    Animation crossFadeImage1A;
    Animation crossFadeImage2A;
    Animation crossFadeImage3A;
    Animation crossFadeImage4A;
    Animation crossFadeImage1B;
    Animation crossFadeImage2B;
    Animation crossFadeImage3B;
    Animation crossFadeImage4B;
    Animation centerZoomImageA;
    Animation centerZoomImageB;
    Animation imageZoomOutA;
    Animation imageZoomOutB;
    Animation zoomInTextA;
    Animation zoomInTextB;
    Animation centerZoomA;
    Animation centerZoomB;
    Animation centerZoomRotateA;
    Animation centerZoomRotateB;
    Animation slideImageZoomA;
    Animation slideImageZoomB;
    /**
     * Index of the lyric being saved. The text builders also use it as the corner selector (0 and
     * 4 top-left, 1 and 5 top-right, 2 and 6 bottom-right, 3 and 7 bottom-left) and overwrite it
     * with pendingPosition when isDefaultPosition is false.
     */
    int currentPosition;
    /**
     * The same for the preview lyric on screen, with the same corner grouping.
     */
    int currentSecondaryPosition;
    /**
     * Corner picked with the position buttons: 0 top-left, 1 top-right, 2 bottom-right, 3
     * bottom-left, which matches the corner groups above. Only read while isDefaultPosition is
     * false.
     */
    int pendingPosition;
    /**
     * Frames written so far in the current save. It names each file anim<n>.jpg and, read in the
     * tasks' onPostExecute, decides which lyric comes next; it is incremented on the background
     * thread only after a write succeeds.
     */
    int savedFrameCount;
    /**
     * Index into frameFilePaths of the image the preview shows; playMusic sets it to 0 and each
     * playing tick of playSlideshow adds one.
     */
    int frameIndex;
    ImageView doneIcon;
    /**
     * Kept from the last load: if lyricsPath is null later, loadLyricsFile reuses this file, and
     * onResume does nothing while it is still null.
     */
    File lyricsFile;
    Typeface customTypeface;
    LinearLayout gravityMenu;
    ImageLoader imageLoader;
    ImageView imagePreview;
    ImageView topLeftImage;
    ImageView topRightImage;
    ImageView bottomLeftImage;
    ImageView bottomRightImage;
    ImageView randomIcon;
    TextView progressText;
    ImageView primaryImage;
    ImageView primaryImageOverlay;
    ImageView secondaryImage;
    ImageView secondaryImageOverlay;
    String videoName;
    /**
     * Both arrays come from the same text split by line; they are indexed by the image index, so a
     * full save needs eight lines and the preview needs one per image.
     */
    String[] primaryLyrics;
    String[] secondaryLyrics;
    String[] fontAssets;
    String[] textureAssets;
    private SVBar saturationBar;
    private OpacityBar opacityBar;
    public ColorPicker colorPicker;
    /**
     * Names under assets/fonts; FontStyleAdapter shows one row per name and loads each as "fonts/"
     * + name.
     */
    private String[] fontFiles;
    private FontStyleAdapter fontStyleAdapter;
    private TextColorAdapter textColorAdapter;
    private LinearLayout adContainer;
    LinearLayout primaryTextLayout;
    LinearLayout secondaryTextLayout;
    ImageView backButton;
    RelativeLayout containLayout;
    /**
     * The batch capture in flight, kept so resetSaveState can cancel it; every themed save step
     * replaces it with a new task.
     */
    CaptureFramesTask captureTask;
    /**
     * Drives the save dialog's estimated progress; cancelled by onPause, saveFailed and the
     * dialog's close button.
     */
    CountDownTimer countdownTimer;
    ImageView playPauseButton;
    MediaPlayer mediaPlayer;
    SeekBar progressBar;
    RelativeLayout previewContainer;
    /**
     * The write task for the current batch, kept so resetSaveState can cancel it.
     */
    SaveFramesTask saveFramesTask;
    RelativeLayout saveLayout;
    RelativeLayout saveContainer;
    /**
     * The save progress dialog; showSaveProgressDialog builds a new one on each submit and on each
     * resume during an unfinished save, and onPause sets it to null.
     */
    Dialog savingDialog;
    ImageView colorIcon;
    ImageView positionIcon;
    ImageView styleIcon;
    ImageView themeIcon;
    ImageView settingsIcon;
    /**
     * The frame being captured, written from CaptureFramesTask's background thread.
     */
    private Bitmap captureBitmap;
    /**
     * captureView's full-size and scaled results; being fields, each call overwrites the previous
     * call's values.
     */
    private Bitmap viewBitmap;
    private Bitmap scaledBitmap;
    private LinearLayout themeButton;
    private LinearLayout colorButton;
    private LinearLayout musicButton;
    private LinearLayout textButton;
    private LinearLayout settingsButton;
    private LinearLayout textOptionsPanel;
    private LinearLayout bottomMenu;
    private LinearLayout textOptionsMenu;
    private LinearLayout textColorMenu;
    private LinearLayout fontStyleMenu;
    private RelativeLayout textOptionDoneLayout;
    private RelativeLayout fontStyleButton;
    private RelativeLayout textColorButton;
    private RelativeLayout textPositionButton;
    private LinearLayout randomButton;
    private LinearLayout bottomRightButton;
    private LinearLayout bottomLeftButton;
    private LinearLayout topRightButton;
    private LinearLayout topLeftButton;
    private RecyclerView textColorRecycler;
    private RecyclerView fontStyleRecycler;
    /**
     * Hand-off list between capture and write: CaptureFramesTask fills it, SaveFramesTask copies
     * it, and each save step and each reset empties it.
     */
    private ArrayList<Bitmap> frameBitmaps = new ArrayList<>();
    /**
     * Created on the main thread, so its runnables run there. It carries the slideshow ticks, the
     * staggered line reveals, restartPreview's log and showSaveFinished's delayed step;
     * stopPlayback and resetSaveState remove all of them at once.
     */
    Handler mainHandler = new Handler();
    /**
     * Runs the 400 ms delayed text and hide steps and the theme 0 snapshot. resetSaveState clears
     * it so a late step cannot add text or save a frame after a reset.
     */
    Handler delayHandler = new Handler();
    /**
     * Wrapped lines of the preview lyric, rebuilt by each preview step that splits text.
     */
    ArrayList<String> secondaryLines = new ArrayList<>();
    ArrayList<String> primaryLines = new ArrayList<>();
    File[] frameFiles = null;
    /**
     * Source images sorted by name; index 7 is used as the resting image, so the screen expects at
     * least eight.
     */
    ArrayList<String> frameFilePaths = new ArrayList<>();
    /**
     * Paths of frames already in the temp subfolder, collected and sorted by loadFrameFiles.
     */
    ArrayList<String> animFilePaths = new ArrayList<>();
    /**
     * Colour the text starts with; the colour list replaces it and the colour dialog opens on it.
     */
    int defaultTextColor = 0xff80ff00;
    /**
     * Tint chosen in the colour dialog; 0 means no pick, so a picked value that happens to be 0 is
     * treated the same as none.
     */
    int pickedTextColor = 0;
    /**
     * 32 swatch colours in #rrggbb form; TextColorAdapter shows them in this order, 8 per row
     * across 4 rows.
     */
    private String[] colorHexCodes = {"#ff671e", "#7fdbb6", "#fab71e", "#1ad086", "#91d2fa", "#1b95e0", "#abb8c1", "#e9244f",
            "#f58ea9", "#9732f0", "#f44336", "#e91e63", "#9c27b0", "#673ab7", "#2196f3", "#44c3fc", "#009688",
            "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b", "#ffc107", "#ff5722", "#9e9e9e", "#795548", "#607d8b",
            "#000000", "#fd6ba9", "#523f38", "#009c5d", "#400a70", "#ffffff"};

    //------------------------------------------------------------------------ Private Methods /
    private void loadLyricsFile() {

        // Reads the lyrics file named by LyricsActivity.lyricsPath, splits it into one entry per
        // line for both the save and preview arrays, and starts playback. In card layout it first
        // sizes saveContainer to the first image once previewContainer is laid out. It always ends
        // by resetting the save flags and default position, and themes 4 and 5 then force a text
        // colour.
        String lyricsPathString = LyricsActivity.lyricsPath;
        if (lyricsPathString != null) {
            lyricsFile = new File(lyricsPathString);
        }
        // With no path now and no earlier file, nothing plays and the user gets a toast; the flag
        // resets at the end still run.
        if (lyricsFile != null) {

            // read the file and split text by new line
            StringBuilder text = new StringBuilder();
            // A read error is swallowed and keeps whatever was read; a file that cannot be opened
            // leaves empty text, and "".split("\n") gives one empty lyric.
            try {
                BufferedReader br = new BufferedReader(new FileReader(lyricsFile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
            }

            String textContent = text.toString();
            // split drops trailing empty strings, so "a\nb\n" gives two lyrics, while "a\n\nb"
            // keeps an empty middle lyric.
            primaryLyrics = textContent.split("\n");
            secondaryLyrics = textContent.split("\n");
            // Card layout needs the container's real size, which only exists after layout, so
            // playback waits for the posted step.
            if (MyApp.getInstance().isCardLayout) {
                progressDialog.show();
                // post defers this until the view is attached and laid out, when getHeight and
                // getWidth return its measured size.
                previewContainer.post(() -> {
                    int h = previewContainer.getHeight();
                    int w = previewContainer.getWidth();
                    // Fits the first image inside the container; scaleBitmap takes the height
                    // limit before the width limit.
                    Bitmap scaledBmp = scaleBitmap(BitmapFactory.decodeFile(frameFilePaths.get(0)), h, w);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaledBmp.getWidth(), scaledBmp.getHeight());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    saveContainer.setLayoutParams(layoutParams);

                    // Text padding is 125/1920 of the fitted image height, e.g. 1600 px gives 104
                    // px above and below.
                    int pad = (scaledBmp.getHeight() * 125) / 1920;
                    secondaryTextLayout.setPadding(0, pad, 0, pad);
                    // Playback starts only after the resize, then the spinner closes.
                    playMusic();
                    progressDialog.dismiss();
                });
            } else {
                playMusic();
            }
        } else {
            Toast.makeText(currentActivity, "Something went Wrong Please Try Again...", Toast.LENGTH_SHORT).show();
        }

        // These run whether or not a file was loaded, and before the card-layout step has run.
        isPaused = false;
        isSaveComplete = false;
        isDefaultPosition = true;
        // Themes 4 and 5 force a fixed text colour; it is set after playback started, but the
        // preview text views copy the colour only when their delayed step builds them.
        if (themeStyle == 4) {
            primaryLyricText.setTextColor(Color.parseColor("#282828"));
            secondaryLyricText.setTextColor(Color.parseColor("#282828"));
        } else if (themeStyle == 5) {
            primaryLyricText.setTextColor(Color.parseColor("#000004"));
            secondaryLyricText.setTextColor(Color.parseColor("#000004"));
        }
    }

    /**
     * Configures the shared Universal Image Loader instance with memory and disk caching and EXIF
     * orientation in its default options; it must run before the first loadImageInto call in
     * onCreate.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder imageLoaderConfigBuilder = new ImageLoaderConfiguration.Builder(this);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        imageLoaderConfigBuilder.defaultDisplayImageOptions(builder.build());
        imageLoader.init(imageLoaderConfigBuilder.build());
    }

    public void gone(View v) {
        v.setVisibility(View.GONE);
    }

    //------------------------------------------------------------------------ overriden Methods /
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 878 is the music button's request code: on OK the new lyrics and audio are loaded and
        // played. A return from the theme or settings screen only stops playback, and any other
        // result is ignored.
        if (requestCode == 878 && resultCode == RESULT_OK) {
            playPauseButton.setImageResource(R.drawable.ic_music_pause);
            loadLyricsFile();
        } else if (requestCode == themeRequestCode) {
            stopPlayback();
        }
    }

    /**
     * Back first closes the text options panel; only a back press with the panel closed stops
     * playback, discards an unfinished save and leaves.
     */
    @Override
    public void onBackPressed() {
        if (textOptionsPanel.getVisibility() == View.VISIBLE) {
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
        } else {
            stopPlayback();
            resetSaveState();
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen in a fixed order: metrics and views first, then listeners, image loader,
     * frame list, player and animations, and only then loadLyricsFile, which starts playback and
     * so needs all of them.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Global exception handler — catches uncaught exceptions and writes heap dump on OOM
        // Puts a CrashHandler in front of the default handler for all threads, once. On an
        // OutOfMemoryError it writes a heap dump, then hands the exception on to that handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        // Screen size is read before bindViews and applyLayoutSizes because every scaled size
        // below is derived from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        currentActivity = this;

        // Every later step uses fields that bindViews sets, so it runs first.
        bindViews();
        setupOptionalViews();
        setupMenuListeners();
        // The loader must be initialised before the resting image is loaded further down.
        initImageLoader();
        backButton.setOnClickListener(v -> onBackPressed());
        primaryLyricText.setTypeface(customTypeface);
        secondaryLyricText.setTypeface(customTypeface);
        // Get list of image file names to create slideshow
        loadFrameFiles();
        // Created before any listener can reach playMusic or stopPlayback, both of which call it.
        mediaPlayer = new MediaPlayer();

        // Get all the animations
        zoomLeftA = AnimationUtils.loadAnimation(this, R.anim.zoom_left);
        zoomRightA = AnimationUtils.loadAnimation(this, R.anim.zoom_right);
        zoomUpA = AnimationUtils.loadAnimation(this, R.anim.zoom_up);
        zoomBottomA = AnimationUtils.loadAnimation(this, R.anim.zoom_bot);
        moveRightA = AnimationUtils.loadAnimation(this, R.anim.move_right);
        moveLeftA = AnimationUtils.loadAnimation(this, R.anim.move_left);
        moveUpA = AnimationUtils.loadAnimation(this, R.anim.move_up);
        moveBottomA = AnimationUtils.loadAnimation(this, R.anim.move_bot);

        zoomLeftB = AnimationUtils.loadAnimation(this, R.anim.zoom_left);
        zoomRightB = AnimationUtils.loadAnimation(this, R.anim.zoom_right);
        zoomUpB = AnimationUtils.loadAnimation(this, R.anim.zoom_up);
        zoomBottomB = AnimationUtils.loadAnimation(this, R.anim.zoom_bot);
        moveRightB = AnimationUtils.loadAnimation(this, R.anim.move_right);
        moveLeftB = AnimationUtils.loadAnimation(this, R.anim.move_left);
        moveUpB = AnimationUtils.loadAnimation(this, R.anim.move_up);
        moveBottomB = AnimationUtils.loadAnimation(this, R.anim.move_bot);

        crossFadeImage1B = AnimationUtils.loadAnimation(this, R.anim.cross_come_image1);
        crossFadeImage2B = AnimationUtils.loadAnimation(this, R.anim.cross_come_image2);
        crossFadeImage3B = AnimationUtils.loadAnimation(this, R.anim.cross_come_image3);
        crossFadeImage4B = AnimationUtils.loadAnimation(this, R.anim.cross_come_image4);

        crossFadeImage1A = AnimationUtils.loadAnimation(this, R.anim.cross_come_image1);
        crossFadeImage2A = AnimationUtils.loadAnimation(this, R.anim.cross_come_image2);
        crossFadeImage3A = AnimationUtils.loadAnimation(this, R.anim.cross_come_image3);
        crossFadeImage4A = AnimationUtils.loadAnimation(this, R.anim.cross_come_image4);

        centerZoomImageA = AnimationUtils.loadAnimation(this, R.anim.center_zoom_image);
        centerZoomImageB = AnimationUtils.loadAnimation(this, R.anim.center_zoom_image);
        imageZoomOutA = AnimationUtils.loadAnimation(this, R.anim.image_zoom_out);
        imageZoomOutB = AnimationUtils.loadAnimation(this, R.anim.image_zoom_out);
        slideImageZoomA = AnimationUtils.loadAnimation(this, R.anim.slide_image_zoom);
        slideImageZoomB = AnimationUtils.loadAnimation(this, R.anim.slide_image_zoom);

        // Toggles playback: while playing it stops everything; otherwise playMusic restarts the
        // audio and the slideshow from the first image.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    stopPlayback();
                    return;
                }
                playMusic();
                playPauseButton.setImageResource(R.drawable.ic_music_pause);
            }
        });
        // Font Styles Added
        try {
            // Both arrays hold the same listing of assets/fonts; a missing folder is caught and
            // logged, leaving them null.
            fontAssets = getResources().getAssets().list("fonts");
            fontFiles = getResources().getAssets().list("fonts");
            // These instances are not kept; only their constructors' work is used.
            new FontAdapter(getApplicationContext(), fontAssets);
            textureAssets = getResources().getAssets().list("texture");
            new TextureCopier(this, textureAssets);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Menu Buttons
        //color
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the colour dialog with playback stopped; the save reset happens only if
                // the user presses OK, through restartPreview.
                gravityMenu.setVisibility(View.GONE);
                isPaused = false;
                stopPlayback();
                showColorDialog();
            }
        });

        //position
        positionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the corner menu between shown and gone.
                if (gravityMenu.getVisibility() == View.GONE) {
                    gravityMenu.setVisibility(View.VISIBLE);
                    return;
                }
                gravityMenu.setVisibility(View.GONE);
            }
        });

        //theme
        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gravityMenu.setVisibility(View.GONE);
                isPaused = false;
                // Resets the save before the other screen opens, so no capture with the current
                // settings continues while it is showing.
                resetSaveState();
                stopPlayback();
                startActivityForResult(new Intent(getApplicationContext(), SelectThemeActivity.class), themeRequestCode);
            }
        });

        //text position
        topLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling onPause directly stops playback and any save and sets isPaused;
                // restartPreview then clears it with the new corner in place.
                onPause();
                pendingPosition = 0;
                isDefaultPosition = false;
                gravityMenu.setVisibility(View.GONE);
                restartPreview();
            }
        });
        topRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPause();
                pendingPosition = 1;
                isDefaultPosition = false;
                gravityMenu.setVisibility(View.GONE);
                restartPreview();
            }
        });
        bottomLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPause();
                pendingPosition = 3;
                isDefaultPosition = false;
                gravityMenu.setVisibility(View.GONE);
                restartPreview();
            }
        });
        bottomRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPause();
                pendingPosition = 2;
                isDefaultPosition = false;
                gravityMenu.setVisibility(View.GONE);
                restartPreview();
            }
        });
        randomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPause();
                // Only a change from a picked corner back to the default restarts; onPause has
                // already stopped everything either way.
                if (!isDefaultPosition) {
                    isDefaultPosition = true;
                    restartPreview();
                }
                gravityMenu.setVisibility(View.GONE);
            }
        });

        //settings
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gravityMenu.setVisibility(View.GONE);
                isPaused = false;
                resetSaveState();
                stopPlayback();
                startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), themeRequestCode);
            }
        });

        //save
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name dialog opens with playback stopped and isPaused cleared, so the save
                // steps it starts are not skipped.
                stopPlayback();
                isPaused = false;
                showSaveVideoDialog();
            }
        });

        //initial preview
        try {
            // Shows frame 7 as the resting image before playback; with fewer than eight images
            // get(7) throws and the views stay empty.
            loadImageInto(frameFilePaths.get(7), secondaryImage);
            loadImageInto(frameFilePaths.get(7), secondaryImageOverlay);
        } catch (Exception e) {
            e.toString();
        }

        // Sizes are applied before loadLyricsFile, whose card-layout step reads the laid-out
        // container size.
        applyLayoutSizes();

        // load lyrics from the file and playback image slideshow with audio.
        loadLyricsFile();
    }

    /**
     * Also called directly by the position buttons to halt preview and save before a position
     * change. The four image views are made visible again because hideAfterDelay may have left one
     * GONE and resetSaveState drops any pending hide.
     */
    @Override
    public void onPause() {
        visible(primaryImage);
        visible(secondaryImage);
        visible(primaryImageOverlay);
        visible(secondaryImageOverlay);
        isPaused = true; // set to pause the save steps in between
        resetSaveState(); // clear the intermediate state of saving
        stopPlayback(); // stop playback if currently playing

        // An unfinished requested save loses its dialog and timer here; savingDialog is set to
        // null and onResume builds a new one.
        if (!isSaveComplete && isSaveRequested) {
            savingDialog.dismiss();
            countdownTimer.cancel();
            savingDialog = null;
        }
        super.onPause();
    }

    /**
     * Does nothing of its own until lyrics are loaded. It re-reads MyApp's isEnabled on each
     * resume so both lyric views follow its current value.
     */
    @Override
    public void onResume() {
        if (lyricsFile != null) {
            if (MyApp.getInstance().isEnabled) {
                primaryLyricText.setAllCaps(true);
                secondaryLyricText.setAllCaps(true);
            } else {
                primaryLyricText.setAllCaps(false);
                secondaryLyricText.setAllCaps(false);
            }
            // Clears isPaused only after the layout has run, so a resumed save step captures a
            // laid-out view. onPause dropped the frames of a save still being captured, so that
            // capture starts again from the first image.
            saveLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSaveComplete) {
                        isPaused = false; // reset pause flag to let save steps to be continued
                        if (isSaveRequested) {
                            startSaving();
                        }
                    }
                }
            });

            // The dialog is shown at once, before the posted save restart runs.
            if (!isSaveComplete && isSaveRequested) {
                showSaveProgressDialog();
            }
        }
        super.onResume();
    }

    /**
     * Sizes views in proportion to a 1080×1920 reference: a width n becomes screenWidth·n/1080 and
     * a height screenHeight·n/1920. On a 720×1280 screen the menu icons come out 108×111 px.
     */
    public void applyLayoutSizes() {
        // the glob icons on the main preview screen
        int _50sdp = (screenWidth * 70) / 1080;
        int _50sdph = (screenHeight * 70) / 1920;
        RelativeLayout.LayoutParams leftIconParams = new RelativeLayout.LayoutParams(_50sdp, _50sdph);
        leftIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int _30sdp = (screenWidth * 40) / 1080;
        leftIconParams.setMargins(_30sdp, 0, 0, 0);

        int _40sdp = (screenWidth * 70) / 1080;
        int _40sdph = (screenHeight * 70) / 1920;
        RelativeLayout.LayoutParams rightIconParams = new RelativeLayout.LayoutParams(_40sdp, _40sdph);
        rightIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightIconParams.setMargins(0, 0, _30sdp, 0);

        // Card layout gives the save area the full screen and pads the text by 125/1920 of the
        // height (125 px on a 1920 px screen); otherwise the save area is a screenWidth square.
        if (MyApp.getInstance().isCardLayout) {
            RelativeLayout.LayoutParams lyricTextParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.75), screenHeight);
            primaryLyricText.setLayoutParams(lyricTextParams);
            secondaryLyricText.setLayoutParams(lyricTextParams);
            saveLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
            int _125sdph = (screenHeight * 125) / 1920;
            primaryTextLayout.setPadding(0, _125sdph, 0, _125sdph);
        } else {
            RelativeLayout.LayoutParams lyricTextParams = new RelativeLayout.LayoutParams((int) (screenWidth * 0.75), screenWidth);
            primaryLyricText.setLayoutParams(lyricTextParams);
            secondaryLyricText.setLayoutParams(lyricTextParams);
            saveLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        }

        // size of bar
        int _150sdp = (screenWidth * 150) / 1080;
        int _150sdph = (screenHeight * 150) / 1920;
        new RelativeLayout.LayoutParams(_150sdp, _150sdph).addRule(RelativeLayout.CENTER_IN_PARENT);

        //Icon size sdp
        int _163sdp = (screenWidth * 163) / 1080;
        int _167sdph = (screenHeight * 167) / 1920;
        // One LayoutParams instance serves all five menu icons, so they share size and centring.
        RelativeLayout.LayoutParams menuIconParams = new RelativeLayout.LayoutParams(_163sdp, _167sdph);
        menuIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorIcon.setLayoutParams(menuIconParams);
        styleIcon.setLayoutParams(menuIconParams);
        themeIcon.setLayoutParams(menuIconParams);
        settingsIcon.setLayoutParams(menuIconParams);
        positionIcon.setLayoutParams(menuIconParams);

        // The square preview is centred in its parent; in card layout saveContainer is sized
        // later, by loadLyricsFile, from the first image.
        if (MyApp.getInstance().isCardLayout) {
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            imagePreview.setLayoutParams(previewParams);
            containLayout.setLayoutParams(previewParams);
        } else {
            RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imagePreview.setLayoutParams(previewParams);
            containLayout.setLayoutParams(previewParams);
            saveContainer.setLayoutParams(previewParams);
        }
        // Height 0 with weight 8 lets the parent LinearLayout size the preview by weight from the
        // remaining space.
        LinearLayout.LayoutParams previewContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        previewContainerParams.weight = 8;
        previewContainer.setLayoutParams(previewContainerParams);
        // The corner menu is 130/1920 of the screen height and pinned to the bottom.
        int _130sdp = (screenHeight * 130) / 1920;
        RelativeLayout.LayoutParams gravityMenuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _130sdp);
        gravityMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gravityMenu.setLayoutParams(gravityMenuParams);

        int _185sdp = (screenWidth * 185) / 1080;
        int _115sdph = (screenHeight * 115) / 1920;
        RelativeLayout.LayoutParams positionIconParams = new RelativeLayout.LayoutParams(_185sdp, _115sdph);
        positionIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topLeftImage.setLayoutParams(positionIconParams);
        topRightImage.setLayoutParams(positionIconParams);
        bottomLeftImage.setLayoutParams(positionIconParams);
        bottomRightImage.setLayoutParams(positionIconParams);
        randomIcon.setLayoutParams(positionIconParams);
    }

    /**
     * Wires the bottom menu and the text options panel; it needs the fields from bindViews. The
     * three sub-menu buttons each show their own menu and hide the other two, so exactly one is
     * visible after a tap.
     */
    protected void setupMenuListeners() {
        fontStyleButton.setOnClickListener(v -> {
            fontStyleMenu.setVisibility(View.VISIBLE);
            textColorMenu.setVisibility(View.GONE);
            textOptionsMenu.setVisibility(View.GONE);
        });
        textColorButton.setOnClickListener(view -> {
            textColorMenu.setVisibility(View.VISIBLE);
            fontStyleMenu.setVisibility(View.GONE);
            textOptionsMenu.setVisibility(View.GONE);
        });
        textPositionButton.setOnClickListener(view -> {
            textOptionsMenu.setVisibility(View.VISIBLE);
            textColorMenu.setVisibility(View.GONE);
            fontStyleMenu.setVisibility(View.GONE);
        });
        themeButton.setOnClickListener(view -> {
            gravityMenu.setVisibility(View.GONE);
            isPaused = false;
            resetSaveState();
            stopPlayback();
            startActivityForResult(new Intent(getApplicationContext(), SelectThemeActivity.class), themeRequestCode);
        });
        colorButton.setOnClickListener(view -> {
            gravityMenu.setVisibility(View.GONE);
            isPaused = false;
            stopPlayback();
            showColorDialog();
        });
        musicButton.setOnClickListener(view -> {
            // Resets the save before opening the lyrics screen; 878 brings the result back to
            // onActivityResult, which reloads and plays.
            isPaused = false;
            resetSaveState();
            stopPlayback();
            startActivityForResult(new Intent(context, LyricsActivity.class)
                    .putExtra("isChange", true), 878);
        });
        // Opening the text panel stops playback and shows the play icon; the panel's buttons apply
        // changes through restartPreview.
        textButton.setOnClickListener(v -> {
            bottomMenu.setVisibility(View.GONE);
            textOptionsPanel.setVisibility(View.VISIBLE);
            if (mediaPlayer.isPlaying()) {
                stopPlayback();
            }
            playPauseButton.setImageResource(R.drawable.ic_music_play);
        });
        settingsButton.setOnClickListener(view -> {
            gravityMenu.setVisibility(View.GONE);
            isPaused = false;
            resetSaveState();
            stopPlayback();
            startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), themeRequestCode);
        });
        textOptionDoneLayout.setOnClickListener(view -> {
            bottomMenu.setVisibility(View.VISIBLE);
            textOptionsPanel.setVisibility(View.GONE);
        });
        // Returns to per-lyric corners, closing the panel in either case.
        randomButton.setOnClickListener(view -> {
            onPause();
            if (!isDefaultPosition) {
                isDefaultPosition = true;
                restartPreview();
            }
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
        });
        // Same as the corner icons, but also closes the text panel; 2 is the bottom-right corner
        // in the text builders' numbering.
        bottomRightButton.setOnClickListener(view -> {
            bottomMenu.setVisibility(View.VISIBLE);
            textOptionsPanel.setVisibility(View.GONE);
            onPause();
            pendingPosition = 2;
            isDefaultPosition = false;
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            restartPreview();
        });
        bottomLeftButton.setOnClickListener(view -> {
            bottomMenu.setVisibility(View.VISIBLE);
            textOptionsPanel.setVisibility(View.GONE);
            onPause();
            pendingPosition = 3;
            isDefaultPosition = false;
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            restartPreview();
        });
        topLeftButton.setOnClickListener(view -> {
            bottomMenu.setVisibility(View.VISIBLE);
            textOptionsPanel.setVisibility(View.GONE);
            onPause();
            pendingPosition = 0;
            isDefaultPosition = false;
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            restartPreview();
        });
        topRightButton.setOnClickListener(view -> {
            bottomMenu.setVisibility(View.VISIBLE);
            textOptionsPanel.setVisibility(View.GONE);
            onPause();
            pendingPosition = 1;
            isDefaultPosition = false;
            textOptionsPanel.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
            restartPreview();
        });
        // The banner is added last, after every view listener is in place.
        adContainer = findViewById(R.id.adview);
        adContainer.addView(AdManager2.getInstance().createBannerView(this));
    }

    /**
     * Empty hook called in onCreate between bindViews and setupMenuListeners; a subclass can
     * override it.
     */
    protected void setupOptionalViews() {
    }

    /**
     * Restarts the audio from the start using the current audioPath. A failure leaves the
     * slideshow stopped and tells the user.
     */
    public void playMusic() {
        try {
            // reset returns the player to the idle state, the only state setDataSource accepts, so
            // a replay after stopPlayback or completion works.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(LyricsActivity.audioPath);
            // prepare is synchronous, so the audio is ready before start and before the slideshow
            // shows its first image.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // When the audio ends the player rewinds and frame 7 goes on top as the resting image;
            // the next slideshow tick finds isPlaying false and ends the chain.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.seekTo(0);
                    playPauseButton.setImageResource(R.drawable.ic_music_play);
                    loadImageInto(frameFilePaths.get(7), secondaryImageOverlay);
                    secondaryImageOverlay.bringToFront();
                }
            });
            // The slideshow starts only if all the player calls succeeded, so a failed load leaves
            // the images still.
            frameIndex = 0;
            playSlideshow();
        } catch (Exception e) {
            e.toString();
            Toast.makeText(currentActivity, "Something went Wrong Please Try Again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows image frameIndex with the current theme's preview routine and background, then
     * schedules itself 3800 ms later while audio plays. With eight images it shows frames 0 to 7
     * at 0, 3.8, … 26.6 s, and at 30.4 s the index reaches 8, so frame 7 goes on top and the play
     * icon returns. Each preview routine uses the same image animations and text style as the save
     * routine startSaving picks for that theme.
     */
    public void playSlideshow() {
        // Theme 0 keeps whatever background saveContainer already has.
        if (themeStyle == 0) {
            showSecondaryLyricLines(frameIndex);
        } else if (themeStyle == 1) {
            showSecondaryLyricFade(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#fd9627"));
        } else if (themeStyle == 2) {
            showSecondaryLyricSlide(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#555555"));
        } else if (themeStyle == 3) {
            showSecondaryLyricCorner(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#555555"));
        } else if (themeStyle == 4) {
            showSecondaryLyricZoom(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#282828"));
        } else if (themeStyle == 5) {
            showSecondaryLyricSky(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#00ffea"));
        } else if (themeStyle == 6) {
            showSecondaryLyric(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#0039e7"));
        } else if (themeStyle == 7) {
            showSecondaryLyricFlip(frameIndex);
            saveContainer.setBackgroundColor(Color.parseColor("#fa2732"));
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tick that finds playback stopped ends the chain without touching the view;
                // stopPlayback has already restored it.
                if (mediaPlayer.isPlaying()) {
                    frameIndex++;
                    if (frameIndex < frameFilePaths.size()) {
                        playSlideshow();
                        return;
                    }
                    // End of the images: frame 7 stays on top until the next play.
                    loadImageInto(frameFilePaths.get(7), secondaryImageOverlay);
                    secondaryImageOverlay.bringToFront();
                    playPauseButton.setImageResource(R.drawable.ic_music_play);
                }
            }
        }, 3800);
    }

    /**
     * Returns the screen to an unsaved, unpaused state so the next play or save uses the new
     * settings; it starts neither playback nor a save, and the posted runnable only logs. Because
     * resetSaveState runs while isSaveComplete may still be true, finished frames stay on disk in
     * that case; the font list clears the flag first, so its reset deletes them.
     */
    public void restartPreview() {
        resetSaveState(); // clear the intermediate state of saving
        isSaveComplete = false;
        isPaused = false;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("#DEBUG", "   startAgain:  start_saving");
            }
        }, 1000);
    }

    public void visible(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Begins a save at lyric 0 with the theme's save routine; the task results then chain through
     * lyrics 1 to 7. savedFrameCount restarts at 0, so file names start again at anim0.jpg.
     */
    public void startSaving() {
        savedFrameCount = 0;
        if (themeStyle == 0) {
            showPrimaryLyric(0);
        } else if (themeStyle == 1) {
            showPrimaryLyricSwap(0);
            saveLayout.setBackgroundColor(Color.parseColor("#fd9627"));
        } else if (themeStyle == 2) {
            showPrimaryLyricFade(0);
            saveLayout.setBackgroundColor(Color.parseColor("#555555"));
        } else if (themeStyle == 3) {
            showPrimaryLyricZoom(0);
            saveLayout.setBackgroundColor(Color.parseColor("#555555"));
        } else if (themeStyle == 4) {
            showPrimaryLyricRotate(0);
            saveLayout.setBackgroundColor(Color.parseColor("#282828"));
        } else if (themeStyle == 5) {
            showPrimaryLyricSlide(0);
            saveLayout.setBackgroundColor(Color.parseColor("#00ffea"));
        } else if (themeStyle == 6) {
            showPrimaryLyricWipe(0);
            saveLayout.setBackgroundColor(Color.parseColor("#0039e7"));
        } else if (themeStyle == 7) {
            showPrimaryLyricBlend(0);
            saveLayout.setBackgroundColor(Color.parseColor("#fa2732"));
        }
    }

    // Color Pickup
    public void showColorDialog() {
        // Opens the colour wheel seeded with defaultTextColor. OK stores the wheel colour in
        // pickedTextColor, which only the red line backgrounds of theme 0 use, and resets through
        // restartPreview; cancel and close discard the choice.
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_color);
        LinearLayout linearLayout = dialog.findViewById(R.id.mainLay);
        // On a 1080×1920 screen the dialog body is 900×1310 px and the wheel 650×650 px.
        int _900sdp = (screenWidth * 900) / 1080;
        int _1310sdph = (screenHeight * 1310) / 1920;
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(_900sdp, _1310sdph));
        TextView title = dialog.findViewById(R.id.title);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        ImageView close = dialog.findViewById(R.id.close);

        int _310sdp = (screenWidth * 310) / 1080;
        int _100sdph = (screenHeight * 100) / 1920;
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(_310sdp, _100sdph);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(buttonParams);
        ok.setLayoutParams(buttonParams);

        int _40sdp = (screenWidth * 40) / 1080;
        int _65sdp = (screenWidth * 65) / 1080;
        int _65sdph = (screenHeight * 65) / 1920;
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(_65sdp, _65sdph);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, 0, _40sdp, 0);
        close.setLayoutParams(closeParams);
        colorPicker = dialog.findViewById(R.id.picker);
        saturationBar = dialog.findViewById(R.id.svbar);
        opacityBar = dialog.findViewById(R.id.opacitybar);
        int _650sdp = (screenWidth * 650) / 1080;
        int _650sdph = (screenHeight * 650) / 1920;
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(_650sdp, _650sdph);
        pickerParams.gravity = Gravity.CENTER;
        colorPicker.setLayoutParams(pickerParams);
        colorPicker.addSVBar(saturationBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setOldCenterColor(defaultTextColor);
        colorPicker.setColor(defaultTextColor);
        saturationBar.setColor(defaultTextColor);
        opacityBar.setColor(defaultTextColor);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedTextColor = colorPicker.getColor();
                restartPreview();
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Theme 0 save step for one lyric. It shows the lyric and image position in the save views,
     * splits the lyric into wrapped lines as red boxes, and one second later snapshots saveLayout
     * through its drawing cache into a SaveFrameTask. That task's result calls this again with the
     * next position, so calls chain from 0 to 7.
     */
    public void showPrimaryLyric(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);
        if (isPaused) {
            resetSaveState();
            return;
        }
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        loadImageInto(frameFilePaths.get(currentPosition), primaryImage);
        primaryImage.bringToFront();
        primaryTextLayout.bringToFront();
        // The split reads primaryLyricText's Layout, so it runs as a queued message instead of
        // inline after setText.
        delayHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = primaryLyricText.getLayout();
                String lyric = primaryLyricText.getText().toString();
                int lineCount = primaryLyricText.getLineCount();
                // getLineEnd gives the offset just past each wrapped line, so consecutive
                // substrings rebuild the whole text; a 15-character lyric wrapped after 12
                // characters yields the pieces 0–12 and 12–15.
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    primaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < primaryLines.size(); i++) {
                    addPrimaryRedText(primaryLines.get(i));
                }
            }
        });

        // Turning the cache off drops the previous lyric's cached image, so buildDrawingCache
        // renders the current one.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveLayout.setDrawingCacheEnabled(false);
                saveLayout.setDrawingCacheEnabled(true);
                saveLayout.buildDrawingCache();
                // Runs a second after the line views were queued, so the snapshot includes them;
                // SaveFrameTask records savedFrameCount when it is constructed here.
                new SaveFrameTask(saveLayout.getDrawingCache()).execute();
            }
        }, 1000);
    }

    /**
     * Displays a local file through the image loader singleton, which loads asynchronously, so the
     * picture may appear after this returns. An exception from the call is logged and the view
     * keeps what it showed.
     */
    public void loadImageInto(String imagePath, ImageView imageView) {
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
            ImageLoader.getInstance().displayImage("file:///" + imagePath, imageView, options);
        } catch (Exception e) {
            Log.e("#DEBUG", "   build:  Error:  " + e.getMessage());
        }
    }

    /**
     * Reads the finished video's length through a FileProvider URI whose authority is the package
     * name plus ".provider", then starts AddMusicTask with that length, the video,
     * LyricsActivity.audioPath and an output of <external storage>/<app
     * name>/Video/<videoName>.mp4. Any failure ends the save through saveFailed, and the probe
     * player is released either way.
     */
    public void exportVideo(String videoPath) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(this, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath)));
            mp.prepare();
            // Integer division truncates to whole seconds: 27850 ms becomes "27".
            int mDuration = mp.getDuration() / 1000;
            String baseFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            String outputFilePath = new File(baseFolder + "/Video").getAbsoluteFile() + File.separator + videoName + ".mp4";
            AddMusicTask addMusicTask = new AddMusicTask(this, "0", "" + mDuration,
                    videoPath, "0", LyricsActivity.audioPath, "" + mDuration, outputFilePath);
            addMusicTask.execute();
        } catch (Exception e) {
            Log.e("#DEBUG", "  addMusic:  Error:  " + e.getMessage());
            e.printStackTrace();
            saveFailed();
        } finally {
            mp.release();
        }
    }

    /**
     * Ends a save whose video could not be made: the dialogs close, the capture stops and the
     * user is told.
     */
    public void saveFailed() {
        progressDialog.dismiss();
        // Clearing the request keeps a capture that still finishes from starting CreateVideoTask.
        isSaveRequested = false;
        isPaused = true; // set to pause the save steps in between
        resetSaveState(); // clear the intermediate state of saving
        stopPlayback(); // stop playback if currently playing
        savingDialog.dismiss();
        countdownTimer.cancel();
        Toast.makeText(currentActivity, "Sorry, Something went wrong!", Toast.LENGTH_SHORT).show();
    }

    // Cancels the frame capture tasks and clears the temp frames
    public void resetSaveState() {
        // Animations are always cancelled; everything else only while the save is unfinished, so a
        // complete set of frames survives for a later save request.
        cancelActiveAnimations();
        if (!isSaveComplete) {
            // Clearing both handlers also drops the preview slideshow tick, staggered line reveals
            // and pending hide steps, not only save steps.
            delayHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);
            primaryTextLayout.removeAllViews();
            primaryLines.clear();
            frameBitmaps.clear();

            // Cancel any AsyncTask running
            if (captureTask != null)
                captureTask.cancel(true);
            // cancel(true) also keeps a task's onPostExecute from running, so no next lyric and no
            // SaveFramesTask is started from a cancelled batch.
            if (saveFramesTask != null)
                saveFramesTask.cancel(true);
            String baseFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            String temp_folder = getString(R.string.temp_folder);
            // Deletes only the temp subfolder holding the anim frames; the source images in its
            // parent folder stay.
            deleteRecursively(new File(baseFolder + "/" + temp_folder + "/temp"));
            Log.e("SavedImage", "Reset...!");
        }
    }

    /**
     * Theme 7 save step: image position slide-zooms on secondaryImage with primaryImage hidden,
     * and 400 ms later the whole lyric appears as one red square. The capture task starts before
     * the scene is set up, and with at least 150 ms per capture the text is missing from roughly
     * the first two frames.
     */
    public void showPrimaryLyricBlend(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        // Clears the previous lyric's text views, lines and bitmaps, so the new batch starts from
        // an empty text layer.
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        // captureTask now refers to this batch, so a reset cancels this one and not an older task.
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        // Single-image themes hide primaryImage; onPause makes it visible again.
        gone(primaryImage);
        loadImageInto(frameFilePaths.get(position), secondaryImage);
        secondaryImage.startAnimation(slideImageZoomB);
        secondaryImage.bringToFront();
        slideImageZoomB.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPrimaryRedSquareText(primaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Theme 1 save step: even positions load into primaryImage and odd ones into secondaryImage,
     * so the two views take turns. The new image zooms while the old one moves the same way and is
     * hidden after 400 ms; the direction runs right, up, left, down and repeats from position 4.
     * After 400 ms each wrapped line becomes its own box, revealed 200 ms apart.
     */
    public void showPrimaryLyricSwap(int position) {
        Log.e("#DEBUG", "   save_start_po_theme1:  Position" + position);
        Log.e("#DEBUG", "   save_start_po_theme1:  SavedImage" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomRightA);
            secondaryImage.startAnimation(moveRightA);
            hideAfterDelay(secondaryImage);
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomUpA);
            primaryImage.startAnimation(moveUpA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomLeftA);
            secondaryImage.startAnimation(moveLeftA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomBottomA);
            primaryImage.startAnimation(moveBottomA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomRightA);
            secondaryImage.startAnimation(moveRightA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomUpA);
            primaryImage.startAnimation(moveUpA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomLeftA);
            secondaryImage.startAnimation(moveLeftA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomBottomA);
            primaryImage.startAnimation(moveBottomA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        }
        // Fill-after keeps each zoom's end state, so the image stays zoomed until the next step
        // clears it; all four are set each time, whichever one started.
        zoomRightA.setFillAfter(true);
        zoomUpA.setFillAfter(true);
        zoomBottomA.setFillAfter(true);
        zoomLeftA.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = primaryLyricText.getLayout();
                String lyric = primaryLyricText.getText().toString();
                int lineCount = primaryLyricText.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    primaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < primaryLines.size(); i++) {
                    addPrimaryLineAnimated(primaryLines.get(i), i);
                }
            }
        }, 400);
    }

    /**
     * Theme 2 save step: the same turn-taking of the two image views as theme 1, with directions
     * down, down, up, up repeating from position 4; after 400 ms the whole lyric appears in one
     * black box that slides in.
     */
    public void showPrimaryLyricFade(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;

        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomBottomA);
            secondaryImage.startAnimation(moveBottomA);
            hideAfterDelay(secondaryImage);
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomBottomA);
            primaryImage.startAnimation(moveBottomA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomUpA);
            secondaryImage.startAnimation(moveUpA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomUpA);
            primaryImage.startAnimation(moveUpA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomBottomA);
            secondaryImage.startAnimation(moveBottomA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomBottomA);
            primaryImage.startAnimation(moveBottomA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(zoomUpA);
            secondaryImage.startAnimation(moveUpA);
            primaryImage.bringToFront();
            hideAfterDelay(secondaryImage);
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(zoomUpA);
            primaryImage.startAnimation(moveUpA);
            secondaryImage.bringToFront();
            hideAfterDelay(primaryImage);
        }
        zoomRightA.setFillAfter(true);
        zoomUpA.setFillAfter(true);
        zoomBottomA.setFillAfter(true);
        zoomLeftA.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addBottomSlideText(primaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Theme 4 save text: the whole lyric in one box 0.6 by 0.4 of the screen width, zoomed in from
     * the centre and placed by margins in the corner group of currentPosition. On a 1080 px wide
     * screen the box is 648×432 px with 25 px margins on its two outer sides.
     */
    public void addCenterZoomText(String text) {
        int _25sdp = (screenWidth * 25) / 1080;
        TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        // Removes the vertical padding applyLayoutSizes gives primaryTextLayout in card layout, so
        // the box sits on its margins alone.
        primaryTextLayout.setPadding(0, 0, 0, 0);
        textView.setTextSize(22);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.6),
                (int) (screenWidth * 0.4));
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(5);
            layoutParams.setMargins(_25sdp, _25sdp, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(7);
            layoutParams.setMargins(0, _25sdp, _25sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(13);
            layoutParams.setMargins(0, 0, _25sdp, _25sdp);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(11);
            layoutParams.setMargins(_25sdp, 0, 0, _25sdp);
        }
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_theme4);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        centerZoomA = AnimationUtils.loadAnimation(this, R.anim.center_zoom);
        textView.startAnimation(centerZoomA);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Theme 3 save text: a square half the screen width with the quarter-circle background of the
     * chosen corner, text aligned to that corner and the matching cross_come animation. Padding is
     * 25/1080 on the two corner sides and 60/1080 on the opposite horizontal side; on a 1080 px
     * screen that is a 540 px square with 25 and 60 px padding.
     */
    public void addPrimaryCornerText(String text) {
        int _25sdp = (screenWidth * 25) / 1080;
        int _60sdp = (screenWidth * 60) / 1080;
        TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        primaryTextLayout.setPadding(0, 0, 0, 0);
        textView.setTextSize(20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            textView.setBackgroundResource(R.drawable.circle_top_left);
            textView.setGravity(Gravity.TOP | Gravity.LEFT);
            textView.setPadding(_25sdp, _25sdp, _60sdp, 0);
            crossCome1A = AnimationUtils.loadAnimation(this, R.anim.cross_come1);
            textView.startAnimation(crossCome1A);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            textView.setBackgroundResource(R.drawable.circle_top_right);
            textView.setGravity(Gravity.TOP | Gravity.RIGHT);
            textView.setPadding(_60sdp, _25sdp, _25sdp, 0);
            crossCome2A = AnimationUtils.loadAnimation(this, R.anim.cross_come2);
            textView.startAnimation(crossCome2A);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            textView.setBackgroundResource(R.drawable.circle_bottom_right);
            textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            textView.setPadding(_60sdp, 0, _25sdp, _25sdp);
            crossCome4A = AnimationUtils.loadAnimation(this, R.anim.cross_come4);
            textView.startAnimation(crossCome4A);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            textView.setBackgroundResource(R.drawable.circle_bottom_left);
            textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            textView.setPadding(_25sdp, 0, _60sdp, _25sdp);
            crossCome3A = AnimationUtils.loadAnimation(this, R.anim.cross_come3);
            textView.startAnimation(crossCome3A);
        }
        textView.setLayoutParams(layoutParams);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setText(text);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Finds every view and builds the spinner and both option lists: colours in an 8-column grid,
     * fonts in a plain list. Needs API 21 for getDrawable(int).
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void bindViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        TextView titleView = findViewById(R.id.title);
        primaryLyricText = findViewById(R.id.lyric_txt1);
        secondaryLyricText = findViewById(R.id.lyric_txt2);
        previewContainer = findViewById(R.id.rel);
        gravityMenu = findViewById(R.id.gravity_lay);
        primaryTextLayout = findViewById(R.id.add_text_lay);
        secondaryTextLayout = findViewById(R.id.add_text_lay1);
        primaryImage = findViewById(R.id.user_image1);
        primaryImageOverlay = findViewById(R.id.user_image11);
        secondaryImage = findViewById(R.id.user_image2);
        secondaryImageOverlay = findViewById(R.id.user_image22);
        saveLayout = findViewById(R.id.save_lay);
        saveContainer = findViewById(R.id.save_lay2);
        containLayout = findViewById(R.id.contain_lay);
        playPauseButton = findViewById(R.id.play_pause);
        imagePreview = findViewById(R.id.image_preview);
        backButton = findViewById(R.id.back);
        doneIcon = findViewById(R.id.done);
        styleIcon = findViewById(R.id.set_style);
        positionIcon = findViewById(R.id.set_pos);
        colorIcon = findViewById(R.id.set_color);
        themeIcon = findViewById(R.id.set_theme);
        settingsIcon = findViewById(R.id.setting);
        topLeftImage = findViewById(R.id.top_left);
        topRightImage = findViewById(R.id.top_right);
        bottomLeftImage = findViewById(R.id.bottom_left);
        bottomRightImage = findViewById(R.id.bottom_right);
        randomIcon = findViewById(R.id.random);
        themeButton = findViewById(R.id.llBtnTheme);
        colorButton = findViewById(R.id.llBtnColor);
        musicButton = findViewById(R.id.llBtnMusic);
        textButton = findViewById(R.id.llBtnText);
        settingsButton = findViewById(R.id.llBtnSettings);
        textOptionsPanel = findViewById(R.id.llTextOptions);
        bottomMenu = findViewById(R.id.llBottomMenu);
        textOptionDoneLayout = findViewById(R.id.rlBtnTextOptionDone);
        randomButton = findViewById(R.id.llBtnRandom);
        bottomRightButton = findViewById(R.id.llBtnBottomRight);
        bottomLeftButton = findViewById(R.id.llBtnBottomLeft);
        topRightButton = findViewById(R.id.llBtnTopRight);
        topLeftButton = findViewById(R.id.llBtnTopLeft);
        textColorMenu = findViewById(R.id.llTextColorMenu);
        fontStyleMenu = findViewById(R.id.llFontStyleMenu);
        textOptionsMenu = findViewById(R.id.llTextOptionsMenu);
        textColorRecycler = findViewById(R.id.rvTextColor);
        fontStyleRecycler = findViewById(R.id.rvFontStyle);
        fontStyleButton = findViewById(R.id.rlBtnFontStyle);
        textColorButton = findViewById(R.id.rlBtnTextColor);
        textPositionButton = findViewById(R.id.rlBtnTextPosition);
        textColorAdapter = new TextColorAdapter();
        textColorRecycler.setLayoutManager(new GridLayoutManager(context, 8));
        textColorRecycler.setAdapter(textColorAdapter);
        fontStyleAdapter = new FontStyleAdapter();
        fontStyleRecycler.setLayoutManager(new LinearLayoutManager(context));
        fontStyleRecycler.setAdapter(fontStyleAdapter);
    }

    /**
     * Stops the audio and the slideshow chain and puts frame 7 on top as the resting image.
     * Removing every mainHandler callback also drops staggered line reveals, restartPreview's log
     * and showSaveFinished's delayed step if one is queued.
     */
    public void stopPlayback() {
        secondaryImageOverlay.clearAnimation();
        mediaPlayer.reset();
        mainHandler.removeCallbacksAndMessages(null);
        loadImageInto(frameFilePaths.get(7), secondaryImageOverlay);
        secondaryImageOverlay.bringToFront();
        secondaryImageOverlay.setVisibility(View.VISIBLE);
        playPauseButton.setImageResource(R.drawable.ic_music_play);
    }

    /**
     * Builds two sorted path lists: anim frames from the temp subfolder and source images from its
     * parent. Sorting is case-insensitive string order, so "img10" sorts before "img2"; the
     * slideshow and save steps follow this order and use index 7 as the last image.
     */
    public void loadFrameFiles() {
        animFilePaths.clear();
        frameFilePaths.clear();
        File animFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder) + "/temp");
        // A missing folder leaves the list empty rather than failing here.
        if (animFolder.isDirectory()) {
            frameFiles = animFolder.listFiles();
            for (int i = frameFiles.length - 1; i >= 0; i--) {
                if (frameFiles[i].getName().contains("anim")) {
                    animFilePaths.add(frameFiles[i].getAbsolutePath());
                }
            }
            Collections.sort(animFilePaths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }
        File frameFolder = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
        if (frameFolder.isDirectory()) {
            frameFiles = frameFolder.listFiles();
            for (int i = frameFiles.length - 1; i >= 0; i--) {
                // Keeps names containing "d"; the subfolder is named temp, which has none, so it
                // is left out.
                if (frameFiles[i].getName().contains("d")) {
                    frameFilePaths.add(frameFiles[i].getAbsolutePath());
                }
            }
            // The loop ran backwards, but this sort alone sets the final order.
            Collections.sort(frameFilePaths, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
        }
    }

    /**
     * Theme 6 preview step: primaryImageOverlay is hidden, image position zooms out on
     * secondaryImageOverlay, and 400 ms later the lyric appears in a rotating circle.
     */
    public void showSecondaryLyric(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        gone(primaryImageOverlay);
        loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
        secondaryImageOverlay.startAnimation(imageZoomOutB);
        imageZoomOutB.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addSecondaryCircleText(secondaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Hides the outgoing image once the 400 ms transition is done; it is queued on delayHandler,
     * so resetSaveState drops it and onPause shows the view again.
     */
    public void hideAfterDelay(ImageView view) {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Theme 3 save step: the two image views take turns as in theme 1 but fade in with
     * crossFadeImage 4, 3, 1, 2 repeating from position 4.
     */
    public void showPrimaryLyricZoom(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;

        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(crossFadeImage4A);
            primaryImage.bringToFront();
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(crossFadeImage3A);
            secondaryImage.bringToFront();
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(crossFadeImage1A);
            primaryImage.bringToFront();
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(crossFadeImage2A);
            secondaryImage.bringToFront();
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(crossFadeImage4A);
            primaryImage.bringToFront();
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(crossFadeImage3A);
            secondaryImage.bringToFront();
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImage);
            primaryImage.startAnimation(crossFadeImage1A);
            primaryImage.bringToFront();
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImage);
            secondaryImage.startAnimation(crossFadeImage2A);
            secondaryImage.bringToFront();
        }
        crossFadeImage1A.setFillAfter(true);
        crossFadeImage2A.setFillAfter(true);
        crossFadeImage3A.setFillAfter(true);
        crossFadeImage4A.setFillAfter(true);
        primaryTextLayout.bringToFront();
        // The corner text is added at once, not after 400 ms, so it is in the batch's first
        // frames.
        addPrimaryCornerText(primaryLyricText.getText().toString());
    }

    /**
     * Theme 4 save step: primaryImage hidden, image position zooms from the centre on
     * secondaryImage, and after 400 ms the lyric box from addCenterZoomText.
     */
    public void showPrimaryLyricRotate(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        gone(primaryImage);
        loadImageInto(frameFilePaths.get(position), secondaryImage);
        secondaryImage.startAnimation(centerZoomImageB);
        secondaryImage.bringToFront();
        centerZoomImageB.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addCenterZoomText(primaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Theme 5 save step: the same centre zoom as theme 4, and after 400 ms each wrapped line gets
     * a sky box, revealed 300 ms apart.
     */
    public void showPrimaryLyricSlide(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        gone(primaryImage);
        loadImageInto(frameFilePaths.get(position), secondaryImage);
        secondaryImage.startAnimation(centerZoomImageB);
        secondaryImage.bringToFront();
        centerZoomImageB.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = primaryLyricText.getLayout();
                String lyric = primaryLyricText.getText().toString();
                int lineCount = primaryLyricText.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    primaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < primaryLines.size(); i++) {
                    addPrimarySkyLine(primaryLines.get(i), i);
                }
            }
        }, 400);
    }

    /**
     * Theme 6 save step: the image zooms out on secondaryImage, and after 400 ms the whole lyric
     * appears in a rotating circle.
     */
    public void showPrimaryLyricWipe(int position) {
        Log.e("Position", "" + position);
        Log.e("SavedImage", "" + savedFrameCount);

        // If paused, reset states and discard frame capturing
        if (isPaused) {
            resetSaveState();
            return;
        }
        cancelActiveAnimations();
        primaryTextLayout.removeAllViews();
        primaryLines.clear();
        frameBitmaps.clear();
        captureTask = null;
        captureTask = new CaptureFramesTask();
        captureTask.execute();
        primaryLyricText.setText(primaryLyrics[position]);
        currentPosition = position;
        gone(primaryImage);
        loadImageInto(frameFilePaths.get(position), secondaryImage);
        secondaryImage.startAnimation(imageZoomOutA);
        secondaryImage.bringToFront();
        imageZoomOutA.setFillAfter(true);
        primaryTextLayout.bringToFront();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addPrimaryCircleText(primaryLyricText.getText().toString());
            }
        }, 400);
    }

    // Save Images / Captures Screenshots
    public Bitmap captureView(View view) {
        // Renders a view into a bitmap from a background thread and scales it to the video frame
        // size; each call takes at least 150 ms. Square layout gives 720×720. Card layout picks
        // the height from screenHeight: 1356 above 1920 or between 1280 and 1500 (2340 → 1356,
        // 1440 → 1356), 1280 at exactly 1280 or 1920, and 1184 otherwise (1600 → 1184).
        viewBitmap = null;
        scaledBitmap = null;
        try {
            // Create bitmap from the view
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);

            // render the view into the bitmap
            Canvas canvas = new Canvas(viewBitmap);
            // The latch keeps this thread waiting until view.draw has finished on the UI thread,
            // so the bitmap is complete before it is scaled.
            CountDownLatch drawn = new CountDownLatch(1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.draw(canvas);
                    drawn.countDown();
                }
            });
            // An interrupt, such as cancel(true) on the capture task, cuts the sleep short and
            // skips the wait; the bitmap is then scaled as it stands.
            try {
                Thread.sleep(150);
                drawn.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("#DEBUG", "  ERRORRRR:  " + e.getMessage());
            }

            try {
                // Only width and height are fixed, so a view whose shape differs from the target
                // is stretched to it.
                if (!MyApp.getInstance().isCardLayout) {
                    scaledBitmap = Bitmap.createScaledBitmap(viewBitmap, 720, 720, true);
                } else if ((screenHeight > 1280 && screenHeight < 1500)
                        || (screenHeight > 1920)) {
                    scaledBitmap = Bitmap.createScaledBitmap(viewBitmap, 720, 1356, true);
                } else if (screenHeight == 1280 || screenHeight == 1920) {
                    scaledBitmap = Bitmap.createScaledBitmap(viewBitmap, 720, 1280, true);
                } else {
                    scaledBitmap = Bitmap.createScaledBitmap(viewBitmap, 720, 1184, true);
                }
                return scaledBitmap;
            } catch (Exception e) {
                // Scaling failed: the full-size bitmap is returned instead.
                e.printStackTrace();
                Log.e("#DEBUG", "   getBitmapFromView:  Error:  " + e.getMessage());
                return viewBitmap;
            }
        } catch (Exception e) {
            // Reached when the bitmap cannot be made, for example when createBitmap rejects a view
            // with width or height 0. The save is reset and restarted on the UI thread and null is
            // returned; the reset cancels the calling task, which ends its retry loop.
            Log.e("#DEBUG", "  Memory:  Error:  " + e.getMessage());
            System.gc();
            Log.e("#DEBUG", "   getBitmapFromView:  Error:  start_saving");
            runOnUiThread(() -> { resetSaveState(); startSaving(); });
            return null;
        }
    }

    /**
     * Theme 4 preview step: primaryImageOverlay hidden, image position zooms from the centre on
     * secondaryImageOverlay, and after 400 ms the lyric appears in a centre-zoom box.
     */
    public void showSecondaryLyricZoom(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        gone(primaryImageOverlay);
        loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
        secondaryImageOverlay.startAnimation(centerZoomImageA);
        centerZoomImageA.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addSecondaryBoxText(secondaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Builds the full-screen save dialog with a native ad and a timed progress bar. The bar
     * estimates from elapsed time, not from frames written: theme 0 counts one percent per 400 ms,
     * other themes one per second, capped at 99 until showSaveFinished writes 100. Once
     * AppState.ready is set the bar stops moving.
     */
    public void showSaveProgressDialog() {
        savingDialog = new Dialog(this, R.style.AppTheme);
        savingDialog.setContentView(R.layout.savepro_dialog);
        savingDialog.setCancelable(false);
        TextView titleView = savingDialog.findViewById(R.id.title);
        ImageView close = savingDialog.findViewById(R.id.close);
        FrameLayout frameLayout = savingDialog.findViewById(R.id.Admob_Native_Frame);
        AdManager2.getInstance().loadNativeAd(this, frameLayout);
        progressText = savingDialog.findViewById(R.id.txt_pro);
        titleView.setTypeface(customTypeface);
        progressText.setTypeface(customTypeface);

        progressBar = savingDialog.findViewById(R.id.pro_seek);
        progressBar.setMax(100);
        if (themeStyle == 0) {
            // Both timers run 140 s; if readiness has not come by then, onFinish leaves the bar at
            // 99%.
            countdownTimer = new CountDownTimer(140000, 400) {
                @Override
                public void onFinish() {
                    if (!AppState.ready) {
                        progressText.setText("99%");
                        progressBar.setProgress(99);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // With 120000 ms left on the theme 0 timer, (140000 − 120000) / 400 = 50,
                    // shown as "50%". Theme 0 reaches 99 after about 39.6 s, the others after 99
                    // s.
                    long progress = (140000 - millisUntilFinished) / 400;
                    if (progress <= 99 && !AppState.ready) {
                        progressText.setText("" + progress);
                        // The value goes through the label's text and back, so bar and label show
                        // the same number.
                        progressBar.setProgress(Integer.parseInt(progressText.getText().toString()));
                        progressText.setText(progressBar.getProgress() + "%");
                    }
                }
            }.start();
        } else {
            countdownTimer = new CountDownTimer(140000, 1000) {
                @Override
                public void onFinish() {
                    if (!AppState.ready) {
                        progressText.setText("99%");
                        progressBar.setProgress(99);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long progress = (140000 - millisUntilFinished) / 1000;
                    if (progress <= 99 && !AppState.ready) {
                        progressText.setText("" + progress);
                        progressBar.setProgress(Integer.parseInt(progressText.getText().toString()));
                        progressText.setText(progressBar.getProgress() + "%");
                    }
                }
            }.start();
        }

        // Closing cancels the save; isPaused stays true afterwards, and the save button clears it
        // again before the next attempt.
        close.setOnClickListener(v -> {
            savingDialog.dismiss();
            isSaveRequested = false;
            isPaused = true; // set to pause the save steps in between
            resetSaveState(); // clear the intermediate state of saving
            stopPlayback(); // stop playback if currently playing
            savingDialog.dismiss();
            countdownTimer.cancel();
        });
        savingDialog.show();
    }

    /**
     * Theme 1 save text for one wrapped line: a blue box in the corner group, hidden until
     * position·200 ms later and then slid in from the left for left corners and from the right for
     * right corners. Three lines appear at 0, 200 and 400 ms.
     */
    public void addPrimaryLineAnimated(String line, final int position) {
        int _15sdp = (screenWidth * 15) / 1080;
        final TextView tv = new TextView(this);
        primaryTextLayout.addView(tv);
        tv.setTypeface(primaryLyricText.getTypeface());
        tv.setTextColor(primaryLyricText.getCurrentTextColor());
        tv.setText(line);
        tv.setBackgroundResource(R.drawable.progressbarblue);
        tv.setTextSize(20);
        tv.setVisibility(View.INVISIBLE);
        if (MyApp.getInstance().isEnabled) {
            tv.setAllCaps(true);
        } else {
            tv.setAllCaps(false);
        }
        int bottomOffset;
        // Card layout uses 23 sp text and a 25/1080 offset from the top or bottom edge, instead of
        // 20 sp and 15/1080.
        if (MyApp.getInstance().isCardLayout) {
            tv.setTextSize(23);
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            bottomOffset = (screenWidth * 15) / 1080;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }
        tv.setLayoutParams(layoutParams);
        tv.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);

        // Queued on mainHandler, so stopPlayback or a reset before it runs leaves the line hidden.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv.setVisibility(View.VISIBLE);
                if (currentPosition == 0 || currentPosition == 4) {
                    slideFromLeftA = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_left);
                    tv.startAnimation(slideFromLeftA);
                } else if (currentPosition == 1 || currentPosition == 5) {
                    slideFromRightA = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_right);
                    tv.startAnimation(slideFromRightA);
                } else if (currentPosition == 2 || currentPosition == 6) {
                    slideFromRightA = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_right);
                    tv.startAnimation(slideFromRightA);
                } else if (currentPosition == 3 || currentPosition == 7) {
                    slideFromLeftA = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_left);
                    tv.startAnimation(slideFromLeftA);
                }
            }
        }, position * 200);
    }

    /**
     * Finishes a save whose video is at path. If the activity is paused it posts a notification
     * and finishes at once; otherwise, one second later it closes the dialog, frees cached images,
     * shows an interstitial and, when that is done, opens PlayVideoActivity with the path and
     * finishes.
     */
    public void showSaveFinished(final String path) {
        progressText.setText("100%");
        progressBar.setProgress(100);
        isSaveRequested = false;
        // A paused activity cannot show the next screen, so the user is told through a
        // notification instead.
        if (isPaused) {
            showSaveNotification(this, "Video Saved", videoName + ".mp4");
            finish();
            return;
        }
        // Queued on mainHandler, so a stopPlayback within that second drops it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savingDialog.dismiss();
                frameBitmaps.clear();
                System.gc();
                clearImageCaches();

                // PlayVideoActivity opens only from the ad callback, so navigation waits for the
                // interstitial.
                AdManager2.getInstance().showInterstitial(PreviewActivity.this, new AdManager2.AdCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(getApplicationContext(), PlayVideoActivity.class);
                        intent.putExtra("outpath", path);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Theme 5 preview step: primaryImageOverlay hidden, centre zoom on secondaryImageOverlay, then
     * after 400 ms each wrapped line gets a sky box, 300 ms apart.
     */
    public void showSecondaryLyricSky(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        gone(primaryImageOverlay);
        loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
        secondaryImageOverlay.startAnimation(centerZoomImageA);
        centerZoomImageA.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = secondaryLyricText.getLayout();
                String lyric = secondaryLyricText.getText().toString();
                int lineCount = secondaryLyricText.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    secondaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < secondaryLines.size(); i++) {
                    addSecondaryLineSky(secondaryLines.get(i), i);
                }
            }
        }, 400);
    }

    /**
     * Theme 2 save text: the whole lyric in one rounded black box 0.7 of the screen width, added
     * to primaryTextLayout only after it is set up. Top corners slide in from the bottom, bottom
     * corners from the top.
     */
    public void addBottomSlideText(String text) {
        int _15sdp = (screenWidth * 15) / 1080;
        int _40sdp = (screenWidth * 40) / 1080;
        TextView textView = new TextView(this);
        textView.setTextSize(20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.7), LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        // Negative margins of twice _15sdp (30 px on a 1080 px screen) push the box past the outer
        // side edge.
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(5);
            slideFromBotA = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bot);
            textView.startAnimation(slideFromBotA);
            layoutParams.setMargins(-_15sdp * 2, _15sdp * 2, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(7);
            slideFromBotA = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bot);
            textView.startAnimation(slideFromBotA);
            layoutParams.setMargins(0, _15sdp * 2, -_15sdp * 2, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(13);
            slideFromTopA = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
            textView.startAnimation(slideFromTopA);
            layoutParams.setMargins(0, _15sdp, -_15sdp * 2, _15sdp * 2);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(11);
            slideFromTopA = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
            textView.startAnimation(slideFromTopA);
            layoutParams.setMargins(-_15sdp * 2, 0, 0, _15sdp * 2);
        }
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.textview_bg_black);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        // The cast needs the black background, or its current state, to be a GradientDrawable; the
        // eight radii set all four corners to _15sdp.
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().getCurrent();
        drawable.setCornerRadii(new float[]{_15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp});
        textView.setPadding(_40sdp, _40sdp, _40sdp, _40sdp);

        // Added last, so the layout sees the box with its final size and padding.
        primaryTextLayout.addView(textView);
    }

    /**
     * Theme 1 preview counterpart of addPrimaryLineAnimated, working on the secondary views and
     * currentSecondaryPosition; text is 20 sp in both layouts, and only the edge offset changes
     * with card layout.
     */
    public void addSecondaryLineAnimated(String line, final int position) {
        int _15sdp = (screenWidth * 15) / 1080;
        final TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setText(line);
        textView.setBackgroundResource(R.drawable.progressbarblue);
        textView.setVisibility(View.INVISIBLE);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 15) / 1080;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }
        textView.setLayoutParams(layoutParams);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.VISIBLE);
                if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
                    slideFromLeftB = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_left);
                    textView.startAnimation(slideFromLeftB);
                } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
                    slideFromRightB = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_right);
                    textView.startAnimation(slideFromRightB);
                } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
                    slideFromRightB = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_right);
                    textView.startAnimation(slideFromRightB);
                } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
                    slideFromLeftB = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.slide_from_left);
                    textView.startAnimation(slideFromLeftB);
                }
            }
        }, position * 200);
    }

    /**
     * Theme 6 preview text: the whole lyric centred in a circle, a square 0.50 of the screen width
     * in card layout and 0.55 otherwise (540 or 594 px on a 1080 px screen), with 20/1080 margins
     * on its outer sides.
     */
    public void addSecondaryCircleText(String text) {
        int _20sdp = (screenWidth * 20) / 1080;
        TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        // Clears the padding loadLyricsFile gives secondaryTextLayout in card layout, so margins
        // alone place the circle.
        secondaryTextLayout.setPadding(0, 0, 0, 0);
        int bottomOffset;
        LinearLayout.LayoutParams layoutParams;
        if (MyApp.getInstance().isCardLayout) {
            bottomOffset = (screenWidth * 25) / 1080;
            textView.setTextSize(20);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.50),
                    (int) (screenWidth * 0.50));
        } else {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 15) / 1080;
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.55),
                    (int) (screenWidth * 0.55));
        }
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_20sdp, bottomOffset, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _20sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _20sdp, bottomOffset);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_20sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_circle);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(_20sdp, _20sdp, _20sdp, _20sdp);
        centerZoomRotateB = AnimationUtils.loadAnimation(this, R.anim.center_zoom_rotate);
        textView.startAnimation(centerZoomRotateB);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Theme 7 preview text: the lyric in a rounded red square, 0.41 of the width with 18 sp text
     * in card layout and 0.45 with 20 sp otherwise, zoomed in.
     */
    public void addSecondaryRedText(String text) {
        int _20sdp = (screenWidth * 20) / 1080;
        TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        secondaryTextLayout.setPadding(0, 0, 0, 0);
        int bottomOffset;
        LinearLayout.LayoutParams layoutParams;
        if (MyApp.getInstance().isCardLayout) {
            bottomOffset = (screenWidth * 25) / 1080;
            textView.setTextSize(18);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.41),
                    (int) (screenWidth * 0.41));
        } else {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 15) / 1080;
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.45),
                    (int) (screenWidth * 0.45));
        }
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_20sdp, bottomOffset, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _20sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _20sdp, bottomOffset);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_20sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_red_sq);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(_20sdp, _20sdp, _20sdp, _20sdp);
        zoomInTextB = AnimationUtils.loadAnimation(this, R.anim.zoom_in_text);
        textView.startAnimation(zoomInTextB);
        // Same GradientDrawable requirement as the black box; the radius here is 20/1080 of the
        // width on every corner.
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().getCurrent();
        drawable.setCornerRadii(new float[]{_20sdp, _20sdp, _20sdp, _20sdp, _20sdp, _20sdp, _20sdp, _20sdp});
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    //Solid Color Text Animations
    public void addPrimaryRedText(String text) {
        // Theme 0 save text for one wrapped line: a red box, tinted by pickedTextColor when one
        // was chosen, placed in the corner group with no animation.
        int _15sdp = (screenWidth * 15) / 1080;
        TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setText(text);
        // MULTIPLY multiplies each channel of the background by the picked colour, so the tint can
        // only darken it.
        if (pickedTextColor != 0) {
            Drawable background = getResources().getDrawable(R.drawable.textview_bg_red);
            background.setColorFilter(new PorterDuffColorFilter(pickedTextColor, PorterDuff.Mode.MULTIPLY));
            textView.setBackground(background);
        } else {
            textView.setBackgroundResource(R.drawable.textview_bg_red);
        }
        textView.setTextSize(20);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            bottomOffset = (screenWidth * 25) / 1080;
            textView.setTextSize(23);
        } else {
            bottomOffset = (screenWidth * 15) / 1080;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);
    }

    /**
     * Theme 6 save text: the whole lyric in a circle 0.55 of the screen width, rotated in from the
     * centre; text is 22 sp in both layouts and only the edge offset changes with card layout.
     */
    public void addPrimaryCircleText(String text) {
        int _15sdp = (screenWidth * 15) / 1080;
        TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        primaryTextLayout.setPadding(0, 0, 0, 0);
        textView.setTextSize(22);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.55),
                (int) (screenWidth * 0.55));
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            bottomOffset = (screenWidth * 15) / 1080;
        }
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_circle);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);
        centerZoomRotateA = AnimationUtils.loadAnimation(this, R.anim.center_zoom_rotate);
        textView.startAnimation(centerZoomRotateA);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Theme 1 preview step: the same turn-taking and directions as showPrimaryLyricSwap, on the
     * two overlay views with the B animations; after 400 ms each wrapped line gets a staggered
     * box.
     */
    public void showSecondaryLyricFade(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomRightB);
            secondaryImageOverlay.startAnimation(moveRightB);
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomUpB);
            primaryImageOverlay.startAnimation(moveUpB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomLeftB);
            secondaryImageOverlay.startAnimation(moveLeftB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomBottomB);
            primaryImageOverlay.startAnimation(moveBottomB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomRightB);
            secondaryImageOverlay.startAnimation(moveRightB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomUpB);
            primaryImageOverlay.startAnimation(moveUpB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomLeftB);
            secondaryImageOverlay.startAnimation(moveLeftB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomBottomB);
            primaryImageOverlay.startAnimation(moveBottomB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        }
        zoomRightB.setFillAfter(true);
        zoomUpB.setFillAfter(true);
        zoomBottomB.setFillAfter(true);
        zoomLeftB.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = secondaryLyricText.getLayout();
                String lyric = secondaryLyricText.getText().toString();
                int lineCount = secondaryLyricText.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    secondaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < secondaryLines.size(); i++) {
                    addSecondaryLineAnimated(secondaryLines.get(i), i);
                }
            }
        }, 400);
    }

    /**
     * Theme 5 preview line: a sky box revealed position·300 ms later with a zoom, e.g. the fourth
     * line at 900 ms.
     */
    public void addSecondaryLineSky(String line, final int position) {
        int _15sdp = (screenWidth * 15) / 1080;
        final TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setText(line);
        textView.setBackgroundResource(R.drawable.textview_bg_sky);
        textView.setVisibility(View.INVISIBLE);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 15) / 1080;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }
        textView.setLayoutParams(layoutParams);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);

        // Queued on mainHandler, so stopPlayback drops reveals that have not run yet.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.VISIBLE);
                zoomInTextB = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.zoom_in_text);
                textView.startAnimation(zoomInTextB);
            }
        }, position * 300);
    }

    /**
     * Theme 0 preview step: no image transition, the image is swapped on secondaryImageOverlay and
     * each wrapped line becomes a red box.
     */
    public void showSecondaryLyricLines(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();

        // Posted with View.post rather than delayHandler, so resetSaveState does not drop this
        // split.
        secondaryLyricText.post(new Runnable() {
            @Override
            public void run() {
                int pos = 0;
                Layout layout = secondaryLyricText.getLayout();
                String lyric = secondaryLyricText.getText().toString();
                int lineCount = secondaryLyricText.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    int endLineIndex = layout.getLineEnd(i);
                    secondaryLines.add(lyric.substring(pos, endLineIndex));
                    pos = endLineIndex;
                }
                for (int i = 0; i < secondaryLines.size(); i++) {
                    addSecondaryRedLine(secondaryLines.get(i));
                }
            }
        });
    }

    /**
     * Theme 0 preview counterpart of addPrimaryRedText, including the pickedTextColor tint; text
     * is 20 sp in both layouts.
     */
    public void addSecondaryRedLine(String line) {
        int _15sdp = (screenWidth * 15) / 1080;
        TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setText(line);
        if (pickedTextColor != 0) {
            Drawable background = getResources().getDrawable(R.drawable.textview_bg_red);
            background.setColorFilter(new PorterDuffColorFilter(pickedTextColor, PorterDuff.Mode.MULTIPLY));
            textView.setBackground(background);
        } else {
            textView.setBackgroundResource(R.drawable.textview_bg_red);
        }
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            textView.setTextSize(20);
            bottomOffset = (screenWidth * 15) / 1080;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);
    }

    /**
     * Stops the preview's image animations on both overlays before a new step, so a fill-after end
     * state from the previous image does not carry over. Any exception is swallowed.
     */
    public void cancelSecondaryAnimations() {
        try {
            primaryImageOverlay.clearAnimation();
            secondaryImageOverlay.clearAnimation();
            zoomRightB.cancel();
            zoomLeftB.cancel();
            zoomUpB.cancel();
            zoomBottomB.cancel();
            moveRightB.cancel();
            moveLeftB.cancel();
            moveUpB.cancel();
            moveBottomB.cancel();
            crossFadeImage1B.cancel();
            crossFadeImage2B.cancel();
            crossFadeImage3B.cancel();
            crossFadeImage4B.cancel();
            centerZoomImageA.cancel();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Theme 7 preview step: primaryImageOverlay hidden, slide-zoom on secondaryImageOverlay, then
     * after 400 ms the red square text.
     */
    public void showSecondaryLyricFlip(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        gone(primaryImageOverlay);
        loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
        secondaryImageOverlay.startAnimation(slideImageZoomA);
        slideImageZoomA.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addSecondaryRedText(secondaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Theme 4 preview text: one box 0.55 by 0.37 of the screen width with 19 sp text in card
     * layout, 0.6 by 0.4 with 22 sp otherwise, zoomed from the centre with 20/1080 margins on its
     * outer sides.
     */
    public void addSecondaryBoxText(String text) {
        int _20sdp = (screenWidth * 20) / 1080;
        TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        secondaryTextLayout.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(19);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.55),
                    (int) (screenWidth * 0.37));
        } else {
            textView.setTextSize(22);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.6),
                    (int) (screenWidth * 0.4));
        }
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(5);
            layoutParams.setMargins(_20sdp, _20sdp, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(7);
            layoutParams.setMargins(0, _20sdp, _20sdp, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(13);
            layoutParams.setMargins(0, 0, _20sdp, _20sdp);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(11);
            layoutParams.setMargins(_20sdp, 0, 0, _20sdp);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_theme4);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        centerZoomB = AnimationUtils.loadAnimation(this, R.anim.center_zoom);
        textView.startAnimation(centerZoomB);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Theme 7 save text: the whole lyric in a rounded red square 0.45 of the screen width (486 px
     * on a 1080 px screen), zoomed in, with corner radius _15sdp.
     */
    public void addPrimaryRedSquareText(String text) {
        int _15sdp = (screenWidth * 15) / 1080;
        TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        primaryTextLayout.setPadding(0, 0, 0, 0);
        textView.setTextSize(20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.45),
                (int) (screenWidth * 0.45));
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            bottomOffset = (screenWidth * 15) / 1080;
        }
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setBackgroundResource(R.drawable.textview_bg_red_sq);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);
        zoomInTextA = AnimationUtils.loadAnimation(this, R.anim.zoom_in_text);
        textView.startAnimation(zoomInTextA);
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().getCurrent();
        drawable.setCornerRadii(new float[]{_15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp});
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Fits a bitmap inside the given bounds keeping its aspect ratio; the height limit comes
     * first. Landscape and square images are fitted to the width, portrait ones to the height, and
     * if the other side then overflows it is scaled down once more. E.g. 1080×1920 into 1000 wide
     * by 1500 high: width 1080·1500/1920 = 843 fits, giving 843×1500.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxHeight, int maxWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= height) {
            int scaledHeight = height * maxWidth / width;
            // E.g. 2000×1000 into 1200 wide by 500 high: the fitted height 600 is too tall, so the
            // width becomes 1200·500/600 = 1000, giving 1000×500.
            if (scaledHeight > maxHeight) {
                maxWidth = maxWidth * maxHeight / scaledHeight;
            } else {
                maxHeight = scaledHeight;
            }
        } else {
            int scaledWidth = width * maxHeight / height;
            if (scaledWidth > maxWidth) {
                maxHeight = maxHeight * maxWidth / scaledWidth;
            } else {
                maxWidth = scaledWidth;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
    }

    /**
     * Save-side counterpart of cancelSecondaryAnimations, also clearing the two save image views.
     */
    public void cancelActiveAnimations() {
        try {
            primaryImage.clearAnimation();
            secondaryImage.clearAnimation();

            zoomRightA.cancel();
            zoomLeftA.cancel();
            zoomUpA.cancel();
            zoomBottomA.cancel();
            moveRightA.cancel();
            moveLeftA.cancel();
            moveUpA.cancel();
            moveBottomA.cancel();
            centerZoomImageB.cancel();
            // The slide and cross_come fields are loaded only when a text builder first needs
            // them, hence the null checks.
            if (slideFromLeftA != null)
                slideFromLeftA.cancel();
            if (slideFromRightA != null)
                slideFromRightA.cancel();
            if (slideFromBotA != null)
                slideFromBotA.cancel();
            if (slideFromTopA != null)
                slideFromTopA.cancel();
            if (crossCome1A != null)
                crossCome1A.cancel();
            if (crossCome2A != null)
                crossCome2A.cancel();
            if (crossCome3A != null)
                crossCome3A.cancel();
            if (crossCome4A != null)
                crossCome4A.cancel();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Theme 5 save line: a sky box revealed position·300 ms later with a zoom; card layout uses 23
     * sp text.
     */
    public void addPrimarySkyLine(String line, final int position) {
        int _15sdp = (screenWidth * 15) / 1080;
        final TextView textView = new TextView(this);
        primaryTextLayout.addView(textView);
        textView.setTypeface(primaryLyricText.getTypeface());
        textView.setTextColor(primaryLyricText.getCurrentTextColor());
        textView.setText(line);
        textView.setBackgroundResource(R.drawable.textview_bg_sky);
        textView.setTextSize(20);
        textView.setVisibility(View.INVISIBLE);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        int bottomOffset;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(23);
            bottomOffset = (screenWidth * 25) / 1080;
        } else {
            bottomOffset = (screenWidth * 15) / 1080;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isDefaultPosition) {
            currentPosition = pendingPosition;
        }
        if (currentPosition == 0 || currentPosition == 4) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, bottomOffset, 0, 0);
        } else if (currentPosition == 1 || currentPosition == 5) {
            primaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            layoutParams.setMargins(0, bottomOffset, _15sdp, 0);
        } else if (currentPosition == 2 || currentPosition == 6) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(0, 0, _15sdp, bottomOffset);
        } else if (currentPosition == 3 || currentPosition == 7) {
            primaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            layoutParams.setMargins(_15sdp, 0, 0, bottomOffset);
        }
        textView.setLayoutParams(layoutParams);
        textView.setPadding(_15sdp, _15sdp, _15sdp, _15sdp);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setVisibility(View.VISIBLE);
                zoomInTextA = AnimationUtils.loadAnimation(PreviewActivity.this, R.anim.zoom_in_text);
                textView.startAnimation(zoomInTextA);
            }
        }, position * 300);
    }

    /**
     * Theme 3 preview text, the corner counterpart of addPrimaryCornerText; card layout shrinks it
     * to 0.45 of the width with 17 sp text.
     */
    public void addSecondaryCornerText(String text) {
        int _25sdp = (screenWidth * 25) / 1080;
        int _60sdp = (screenWidth * 60) / 1080;
        TextView textView = new TextView(this);
        secondaryTextLayout.addView(textView);
        secondaryTextLayout.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(17);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.45), (int) (screenWidth * 0.45));
        } else {
            textView.setTextSize(20);
            layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
        }
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.LEFT);
            textView.setBackgroundResource(R.drawable.circle_top_left);
            textView.setGravity(Gravity.TOP | Gravity.LEFT);
            textView.setPadding(_25sdp, _25sdp, _60sdp, 0);
            crossCome1B = AnimationUtils.loadAnimation(this, R.anim.cross_come1);
            textView.startAnimation(crossCome1B);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
            textView.setBackgroundResource(R.drawable.circle_top_right);
            textView.setGravity(Gravity.TOP | Gravity.RIGHT);
            textView.setPadding(_60sdp, _25sdp, _25sdp, 0);
            crossCome2B = AnimationUtils.loadAnimation(this, R.anim.cross_come2);
            textView.startAnimation(crossCome2B);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            textView.setBackgroundResource(R.drawable.circle_bottom_right);
            textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            textView.setPadding(_60sdp, 0, _25sdp, _25sdp);
            crossCome4B = AnimationUtils.loadAnimation(this, R.anim.cross_come4);
            textView.startAnimation(crossCome4B);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            textView.setBackgroundResource(R.drawable.circle_bottom_left);
            textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            textView.setPadding(_25sdp, 0, _60sdp, _25sdp);
            crossCome3B = AnimationUtils.loadAnimation(this, R.anim.cross_come3);
            textView.startAnimation(crossCome3B);
        }

        textView.setLayoutParams(layoutParams);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setText(text);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
    }

    /**
     * Clears Glide's caches for this context: the memory cache posted to the main thread, the disk
     * cache on the shared AsyncTask executor.
     */
    public void clearImageCaches() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.get(PreviewActivity.this).clearMemory();
                }
            }, 0);
            // Glide does not allow clearDiskCache on the main thread, hence the executor.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Glide.get(PreviewActivity.this).clearDiskCache();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme 2 preview step: the same turn-taking and directions as showPrimaryLyricFade, on the
     * overlays with the B animations, then after 400 ms the black slide box.
     */
    public void showSecondaryLyricSlide(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomBottomB);
            secondaryImageOverlay.startAnimation(moveBottomB);
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomBottomB);
            primaryImageOverlay.startAnimation(moveBottomB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomUpB);
            secondaryImageOverlay.startAnimation(moveUpB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomUpB);
            primaryImageOverlay.startAnimation(moveUpB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomBottomB);
            secondaryImageOverlay.startAnimation(moveBottomB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomBottomB);
            primaryImageOverlay.startAnimation(moveBottomB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(zoomUpB);
            secondaryImageOverlay.startAnimation(moveUpB);
            primaryImageOverlay.bringToFront();
            hideAfterDelay(secondaryImageOverlay);
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(zoomUpB);
            primaryImageOverlay.startAnimation(moveUpB);
            secondaryImageOverlay.bringToFront();
            hideAfterDelay(primaryImageOverlay);
        }
        zoomRightB.setFillAfter(true);
        zoomUpB.setFillAfter(true);
        zoomBottomB.setFillAfter(true);
        zoomLeftB.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        // The gravity is set here because addSecondaryBottomSlideText sets none and reads
        // currentSecondaryPosition as this step leaves it.
        if (!isDefaultPosition) {
            currentSecondaryPosition = pendingPosition;
        }
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            secondaryTextLayout.setGravity(5);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            secondaryTextLayout.setGravity(7);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            secondaryTextLayout.setGravity(13);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            secondaryTextLayout.setGravity(11);
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addSecondaryBottomSlideText(secondaryLyricText.getText().toString());
            }
        }, 400);
    }

    /**
     * Asks for the video name and starts the save. The field is prefilled with "lyricvideo_" plus
     * a formatted timestamp, with the cursor at the end.
     */
    public void showSaveVideoDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyTheme);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(windowParams);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savevideo_dialog);
        LinearLayout linearLayout = dialog.findViewById(R.id.mainLay);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        TextView titleView = dialog.findViewById(R.id.title);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView submit = dialog.findViewById(R.id.submit);
        ImageView close = dialog.findViewById(R.id.close);
        EditText entertext = dialog.findViewById(R.id.entertext);
        new RelativeLayout.LayoutParams((width * 310) / 1080,
                (height * 100) / 1920).addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setTypeface(customTypeface);
        entertext.setTypeface(customTypeface);
        int margin = (width * 40) / 1080;
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((width * 65) / 1080, (height * 65) / 1920);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, 0, margin, 0);
        close.setLayoutParams(closeParams);
        entertext.setText("lyricvideo_" + PlayVideoActivity.formatTimestamp(System.currentTimeMillis()));
        entertext.setSelection(entertext.getText().length());
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            String videoNameString = entertext.getText().toString();
            // Only an exactly empty name is rejected, so a name of spaces is accepted.
            if (videoNameString.equals("")) {
                entertext.setError("Enter Name");
                return;
            }
            // Closes the earlier screens through their static references; a missing one throws and
            // is ignored.
            try {
                ImageSelectActivity.activity.finish();
                ArrangeImageActivity.activity.finish();
                LyricsActivity.activity.finish();
                MyApp.getInstance().selectedImages.clear();
            } catch (Exception e) {
                e.toString();
            }
            // Clears AppState so the new progress timer is not stopped by readiness from an
            // earlier save.
            AppState.pending.clear();
            AppState.ready = false;
            videoName = videoNameString;
            isSaveRequested = true;
            // Frames already complete go straight to encoding with the same argument the capture
            // tasks pass, "0.26" for theme 0 and "9" otherwise; otherwise capture starts, and
            // encoding follows when the last frames are written.
            if (isSaveComplete) {
                if (themeStyle == 0) {
                    new CreateVideoTask(this, "0.26").execute();
                } else {
                    new CreateVideoTask(this, "9").execute();
                }
            } else {
                Log.e("#DEBUG", "   donePress:   start_saving:  ");
                startSaving();
            }
            // The dialog opens in both branches, after the work has started.
            showSaveProgressDialog();
            dialog.dismiss();
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a notification whose tap opens PlayVideoActivity with AppState.current as its path.
     */
    public void showSaveNotification(Context context, String title, String message) {
        // Request code 0 and flags 0 for the pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, PlayVideoActivity.class).putExtra("outpath", AppState.current), 0);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26 a notification needs a channel, created here before the notify call.
            NotificationChannel notificationChannel = new NotificationChannel("notification_id", "notification", NotificationManager.IMPORTANCE_HIGH);

            builder = new Notification.Builder(context, "notification_id")
                    .setSmallIcon(R.drawable.play)
                    .setChannelId("notification_id")
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);

        } else {
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.play)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.play);
            builder.setColor(context.getResources().getColor(R.color.black_1000));
        } else {
            builder.setSmallIcon(R.drawable.play);
        }
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        // The ID is the current time cast to int, so each save gets its own notification.
        if (notificationManager != null)
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Theme 2 preview text, like addBottomSlideText but on the secondary views: 0.60 of the width
     * with 17 sp in card layout, 0.70 with 20 sp otherwise.
     */
    public void addSecondaryBottomSlideText(String text) {
        int _15sdp = (screenWidth * 15) / 1080;
        int _40sdp = (screenWidth * 40) / 1080;
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams;
        if (MyApp.getInstance().isCardLayout) {
            textView.setTextSize(17);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.60), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            textView.setTextSize(20);
            layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.70), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Uses currentSecondaryPosition as the calling step left it, already replaced by
        // pendingPosition when a corner was chosen.
        if (currentSecondaryPosition == 0 || currentSecondaryPosition == 4) {
            slideFromBotB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bot);
            textView.startAnimation(slideFromBotB);
            layoutParams.setMargins(-_15sdp * 2, _15sdp * 2, 0, 0);
        } else if (currentSecondaryPosition == 1 || currentSecondaryPosition == 5) {
            slideFromBotB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bot);
            textView.startAnimation(slideFromBotB);
            layoutParams.setMargins(0, _15sdp * 2, -_15sdp * 2, 0);
        } else if (currentSecondaryPosition == 2 || currentSecondaryPosition == 6) {
            slideFromTopB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
            textView.startAnimation(slideFromTopB);
            layoutParams.setMargins(0, _15sdp, -_15sdp * 2, _15sdp * 2);
        } else if (currentSecondaryPosition == 3 || currentSecondaryPosition == 7) {
            slideFromTopB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
            textView.startAnimation(slideFromTopB);
            layoutParams.setMargins(-_15sdp * 2, 0, 0, _15sdp * 2);
        }
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(secondaryLyricText.getTypeface());
        textView.setTextColor(secondaryLyricText.getCurrentTextColor());
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.textview_bg_black);
        if (MyApp.getInstance().isEnabled) {
            textView.setAllCaps(true);
        } else {
            textView.setAllCaps(false);
        }
        GradientDrawable drawable = (GradientDrawable) textView.getBackground().getCurrent();
        drawable.setCornerRadii(new float[]{_15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp, _15sdp});
        textView.setPadding(_40sdp, _40sdp, _40sdp, _40sdp);

        secondaryTextLayout.addView(textView);
    }

    /**
     * Theme 3 preview step: crossFadeImage 4, 3, 1, 2 repeating on the two overlays in turn, with
     * the corner text added at once.
     */
    public void showSecondaryLyricCorner(int position) {
        secondaryLyricText.setText(secondaryLyrics[position]);
        currentSecondaryPosition = position;
        cancelSecondaryAnimations();
        if (position == 0) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(crossFadeImage4B);
            primaryImageOverlay.bringToFront();
        } else if (position == 1) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(crossFadeImage3B);
            secondaryImageOverlay.bringToFront();
        } else if (position == 2) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(crossFadeImage1B);
            primaryImageOverlay.bringToFront();
        } else if (position == 3) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(crossFadeImage2B);
            secondaryImageOverlay.bringToFront();
        } else if (position == 4) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(crossFadeImage4B);
            primaryImageOverlay.bringToFront();
        } else if (position == 5) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(crossFadeImage3B);
            secondaryImageOverlay.bringToFront();
        } else if (position == 6) {
            loadImageInto(frameFilePaths.get(position), primaryImageOverlay);
            primaryImageOverlay.startAnimation(crossFadeImage1B);
            primaryImageOverlay.bringToFront();
        } else if (position == 7) {
            loadImageInto(frameFilePaths.get(position), secondaryImageOverlay);
            secondaryImageOverlay.startAnimation(crossFadeImage2B);
            secondaryImageOverlay.bringToFront();
        }
        crossFadeImage1B.setFillAfter(true);
        crossFadeImage2B.setFillAfter(true);
        crossFadeImage3B.setFillAfter(true);
        crossFadeImage4B.setFillAfter(true);
        secondaryTextLayout.bringToFront();
        secondaryTextLayout.removeAllViews();
        secondaryLines.clear();
        addSecondaryCornerText(secondaryLyricText.getText().toString());
    }

    /**
     * Deletes children before their folder, because File.delete only removes empty directories.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // A path that does not exist is not a directory, so only the final delete runs and it
            // returns false.
            for (File subFile : file.listFiles()) {
                deleteRecursively(subFile);
            }
        }
        file.delete();
    }

    /**
     * One row per asset font, each drawn in its own typeface; tapping a row applies it to both
     * lyric views, closes the panel and resets the preview.
     */
    private class FontStyleAdapter extends RecyclerView.Adapter<FontStyleAdapter.FontViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull FontStyleAdapter.FontViewHolder holder, int position) {
            // The typeface is created from the asset on every bind.
            holder.tvFontStyle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        }

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        @NonNull
        @Override
        public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font_style, parent, false));
        }

        class FontViewHolder extends RecyclerView.ViewHolder {

            TextView tvFontStyle;

            FontViewHolder(@NonNull View itemView) {
                super(itemView);
                tvFontStyle = itemView.findViewById(R.id.tvFontStyle);
                itemView.setOnClickListener(view -> {
                    // Clearing isSaveComplete before restartPreview makes its reset delete frames
                    // drawn with the old font.
                    isSaveComplete = false;
                    primaryLyricText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[getAdapterPosition()]));
                    secondaryLyricText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[getAdapterPosition()]));
                    bottomMenu.setVisibility(View.VISIBLE);
                    textOptionsPanel.setVisibility(View.GONE);
                    restartPreview();
                });
            }
        }
    }

    /**
     * 32 swatches from colorHexCodes in the 8-column grid; tapping one sets defaultTextColor and
     * both lyric views' text colour, closes the panel and resets the preview.
     */
    private class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull TextColorAdapter.ColorViewHolder holder, int position) {
            try {
                Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.bg_round_color);
                // SRC mode draws the swatch colour in place of the drawable's own colour.
                imageDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorHexCodes[position]), PorterDuff.Mode.SRC));
                holder.ivColorImage.setImageDrawable(imageDrawable);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("#DEBUG", "  textColorAdapter:  Error:  " + e.getMessage());
            }
        }

        @Override
        public int getItemCount() {
            return colorHexCodes.length;
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_color, parent, false));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            ImageView ivColorImage;

            ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                ivColorImage = itemView.findViewById(R.id.ivColorImage);
                itemView.setOnClickListener(view -> {
                    // The colour dialog will now also open on this colour.
                    defaultTextColor = Color.parseColor(colorHexCodes[getAdapterPosition()]);
                    primaryLyricText.setTextColor(defaultTextColor);
                    secondaryLyricText.setTextColor(defaultTextColor);
                    bottomMenu.setVisibility(View.VISIBLE);
                    textOptionsPanel.setVisibility(View.GONE);
                    restartPreview();
                });
            }
        }
    }

    /**
     * Writes a heap dump only for OutOfMemoryError, then passes the exception on to the handler
     * that was the default before it, which ends the process.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured when the handler is constructed, so it is the default at install time; onCreate
         * installs a CrashHandler only if the default is not already one, so repeated onCreate
         * calls do not chain handlers.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Compares the exact class, so only a plain OutOfMemoryError triggers the dump.
            if (e.getClass().equals(OutOfMemoryError.class)) {
                Log.e("#DEBUG", "  MyUncaughtExceptionHandler:  " + e.getMessage());
                try {
                    // The dump path is fixed; a failed write is logged and the exception is still
                    // passed on.
                    Debug.dumpHprofData("/sdcard/dump.hprof");
                } catch (IOException io) {
                    io.printStackTrace();
                    Log.e("#DEBUG", "  MyUncaughtExceptionHandler:  Error:  " + io.getMessage());
                }
            }
            // With no earlier handler the stack trace is printed instead.
            if (previous != null) {
                previous.uncaughtException(t, e);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the single theme 0 snapshot as anim<savedFrameCount>.jpg. When the write finishes it
     * starts the next lyric, and when 8 frames are saved it marks the save complete. A failed
     * write ends the save as failed.
     */
    class SaveFrameTask extends AsyncTask<String, String, String> {
        Bitmap bitmap;
        // The frame this task writes: the count only moves past it when the write succeeds.
        int frame = savedFrameCount;

        SaveFrameTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void onPostExecute(String result) {
            // Only theme 0 acts on the result. A count equal to the recorded frame while not
            // paused means the write failed. Otherwise the new count names the next lyric: count 3
            // starts lyric 3, and 8 means all frames exist.
            if (themeStyle == 0) {
                if (savedFrameCount == frame && !isPaused) {
                    saveFailed();
                } else if (savedFrameCount == 8) {
                    Log.e("SavedImage0", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "0.26").execute();
                    }
                } else if (savedFrameCount == 7) {
                    showPrimaryLyric(7);
                } else if (savedFrameCount == 6) {
                    showPrimaryLyric(6);
                } else if (savedFrameCount == 5) {
                    showPrimaryLyric(5);
                } else if (savedFrameCount == 4) {
                    showPrimaryLyric(4);
                } else if (savedFrameCount == 3) {
                    showPrimaryLyric(3);
                } else if (savedFrameCount == 2) {
                    showPrimaryLyric(2);
                } else if (savedFrameCount == 1) {
                    showPrimaryLyric(1);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            Log.e("SaveAsyc0", "Start");
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            if (!isCancelled()) {
                String baseFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                // The name uses the count at write time, so the eight snapshots land as anim0.jpg
                // to anim7.jpg in lyric order.
                String animFileName = "anim" + savedFrameCount + ".jpg";
                File animFolder = new File(baseFolder + File.separator + getString(R.string.temp_folder) + "/temp");
                animFolder.mkdirs();
                File animFileToSaveAt = new File(animFolder, animFileName);

                if (animFileToSaveAt.exists()) {
                    animFileToSaveAt.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(animFileToSaveAt);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    // The count moves only after a complete write, which the frame check in
                    // onPostExecute relies on.
                    bitmap.recycle();
                    savedFrameCount++;
                } catch (Exception e) {
                    Log.e("#DEBUG", "  SaveBitmap0   Save:  Failed" + e);
                }
            }
            return null;
        }
    }

    /**
     * Writes one batch of 34 frames and picks the next lyric from the running total: 34 × k starts
     * lyric k, and 272 (8 × 34) means done. If a write fails, the total misses these exact values
     * and the save ends as failed.
     */
    class SaveFramesTask extends AsyncTask<String, String, String> {
        /**
         * Copy of the batch made on the UI thread, so the background loop works on its own list.
         */
        private ArrayList<Bitmap> pendingBitmaps;

        @Override
        public void onPostExecute(String result) {
            // Both lists are emptied whatever the outcome; the bitmaps that were written have
            // already been recycled.
            frameBitmaps.clear();
            pendingBitmaps.clear();
            if (savedFrameCount % 34 != 0) {
                saveFailed();
                return;
            }
            // Themes 1 to 7 share the same count-to-lyric mapping and the same "9" argument for
            // CreateVideoTask; only the save routine called differs.
            if (themeStyle == 1) {
                if (savedFrameCount == 272) {
                    Log.e("#DEBUG", "   SaveBitmap SavedImage  complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricSwap(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricSwap(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricSwap(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricSwap(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricSwap(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricSwap(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricSwap(1);
                }
            } else if (themeStyle == 2) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricFade(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricFade(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricFade(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricFade(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricFade(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricFade(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricFade(1);
                }
            } else if (themeStyle == 3) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricZoom(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricZoom(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricZoom(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricZoom(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricZoom(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricZoom(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricZoom(1);
                }
            } else if (themeStyle == 4) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricRotate(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricRotate(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricRotate(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricRotate(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricRotate(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricRotate(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricRotate(1);
                }
            } else if (themeStyle == 5) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricSlide(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricSlide(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricSlide(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricSlide(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricSlide(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricSlide(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricSlide(1);
                }
            } else if (themeStyle == 6) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricWipe(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricWipe(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricWipe(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricWipe(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricWipe(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricWipe(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricWipe(1);
                }
            } else if (themeStyle == 7) {
                if (savedFrameCount == 272) {
                    Log.e("SavedImage", "complete");
                    isSaveComplete = true;
                    if (isSaveRequested) {
                        new CreateVideoTask(PreviewActivity.this, "9").execute();
                    }
                } else if (savedFrameCount == 238) {
                    showPrimaryLyricBlend(7);
                } else if (savedFrameCount == 204) {
                    showPrimaryLyricBlend(6);
                } else if (savedFrameCount == 170) {
                    showPrimaryLyricBlend(5);
                } else if (savedFrameCount == 136) {
                    showPrimaryLyricBlend(4);
                } else if (savedFrameCount == 102) {
                    showPrimaryLyricBlend(3);
                } else if (savedFrameCount == 68) {
                    showPrimaryLyricBlend(2);
                } else if (savedFrameCount == 34) {
                    showPrimaryLyricBlend(1);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            // Copied here because frameBitmaps is cleared on the UI thread by the next step or a
            // reset while this task runs.
            pendingBitmaps = new ArrayList<>();
            pendingBitmaps.addAll(frameBitmaps);
            Log.e("SaveAsyc", "Start");
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // An empty batch restarts the whole save from lyric 0 on the UI thread.
            if (pendingBitmaps.size() != 0) {
                for (int i = 0; i < pendingBitmaps.size(); i++) {
                    if (!isCancelled()) {
                        Bitmap bitmap = pendingBitmaps.get(i);
                        String baseFolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
                        // Names continue across batches: lyric 0 writes anim0.jpg to anim33.jpg,
                        // lyric 1 anim34.jpg to anim67.jpg.
                        String animFileName = "anim" + savedFrameCount + ".jpg";
                        File animFolder = new File(baseFolder + File.separator + getString(R.string.temp_folder) + "/temp");
                        animFolder.mkdirs();
                        File animFileToSaveAt = new File(animFolder, animFileName);

                        if (animFileToSaveAt.exists()) {
                            animFileToSaveAt.delete();
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(animFileToSaveAt);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                            savedFrameCount++;
                        } catch (Exception e) {
                            Log.e("#DEBUG", "  SaveBitmap  Save :   Failed" + e);
                        }
                    }
                }
            } else {
                Log.e("#DEBUG", "   SaveBitmap:  doInBackground:  start_saving");
                runOnUiThread(() -> startSaving());
            }
            return null;
        }
    }

    /**
     * Captures 34 frames of saveLayout while the current lyric animates, then hands them to a new
     * SaveFramesTask. At 150 ms or more per capture a batch spans at least 5.1 s. Cancelling it,
     * as resetSaveState does, ends the loop and keeps onPostExecute, and with it the write, from
     * running.
     */
    class CaptureFramesTask extends AsyncTask<String, String, String> {

        private ArrayList<Bitmap> capturedBitmaps;

        @Override
        public void onPostExecute(String result) {
            // frameBitmaps is replaced, not appended to, so only this batch gets written.
            frameBitmaps.clear();
            frameBitmaps.addAll(capturedBitmaps);
            capturedBitmaps.clear();
            capturedBitmaps = null;
            saveFramesTask = new SaveFramesTask();
            saveFramesTask.execute();
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            capturedBitmaps = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            // The cancel check runs before each frame, so a cancelled task stops within one
            // capture.
            for (int i = 0; i < 34 && !isCancelled(); i++) {
                try {
                    // Take a screenshot of view
                    captureBitmap = null;
                    System.gc();
                    // Retries until a frame is produced. captureView returns null only after it
                    // has already restarted the save, which cancels this task and ends the loops.
                    do {
                        captureBitmap = captureView(saveLayout);
                    } while (captureBitmap == null && !isCancelled());
                    // A capture that throws is skipped, so a batch can hold fewer than 34 frames;
                    // SaveFramesTask then finds a count that is not a multiple of 34 and fails the
                    // save.
                    capturedBitmaps.add(captureBitmap);
                } catch (Exception e) {
                    Log.e("#DEBUG", "   Bitmap :Fail " + e);
                }
            }
            return null;
        }
    }
}
