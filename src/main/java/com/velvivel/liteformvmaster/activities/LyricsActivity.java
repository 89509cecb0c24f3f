/*
 * Hosts a lyric picker: a swipeable pager with one page per song category, kept in step with a row
 * of radio buttons, plus back and done buttons and a banner ad. Playback state lives in static
 * fields (player, progress dialog, handler, chosen path and selected flag), which playLyricAudio
 * and stopPlayback work on for any caller. onCreate runs initCategories, then setupListeners, then
 * initViews, since each step uses views or objects the one before it made. When opened with the
 * isChange extra, the screen swaps in its own player and dialog and hands the first ones back in
 * onDestroy.
 */
package com.velvivel.liteformvmaster.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivel.AdManager2;
import com.velvivel.liteformvmaster.adapter2.FragmentAdapter;
import com.velvivel.liteformvmaster.common.BaseActivity;
import com.lymaker.velvivel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class LyricsActivity extends BaseActivity {

    /**
     * Path handed to setDataSource by playLyricAudio; no method in this class assigns it, nor
     * lyricsPath or lyricTitle.
     */
    public static String audioPath;
    public static String lyricsPath;
    public static String lyricTitle;
    /**
     * Set in onCreate, except by the screen opened to change the song; the done button launches
     * PreviewActivity through this reference, and the save closes it.
     */
    public static Activity activity;
    /**
     * Used by playLyricAudio for setMax when set; nothing in this class assigns it.
     */
    static SeekBar seekBar;


    public static MediaPlayer mediaPlayer;
    public static ProgressDialog progressDialog;
    /**
     * Progress tick; stopPlayback removes it from the shared handler, and the done button and
     * onDestroy clear every pending post, this one included.
     */
    public static Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            LyricsActivity.formatDuration();
        }
    };
    /**
     * Gate for the done button: while false, a tap only shows a toast. Nothing in this class sets
     * it to true.
     */
    public static boolean lyricSelected = false;
    /**
     * One handler shared by all instances, so removeCallbacksAndMessages(null) in one screen also
     * drops posts made for another.
     */
    public static Handler handler = new Handler();
    static Typeface lyricTypeface;
    FragmentAdapter pagerAdapter;
    ViewPager viewPager;
    TextView lyricText;
    ImageView backButton, doneButton;
    private RadioGroup categoryGroup;
    private RadioButton bollywoodButton, dialogButton, birthdayButton, englishButton, familyButton, bhojpuriButton,
            feelingsButton, friendshipButton, gujaratiButton, loveButton, malayalamButton, marathiButton,
            navratriButton, oldSongsButton, punjabiButton, rainButton, rajasthaniButton, romanticButton,
            sadButton, tamilButton, teluguButton;
    private RadioButton selectedButton;
    /**
     * Ids in page order; index i here matches categoryButtons and categoryNames at i, 21 entries
     * each, which both listeners rely on.
     */
    private int[] categoryButtonIds = {R.id.rbBollywood, R.id.rbDialog, R.id.rbBirthday, R.id.rbEnglish,
            R.id.rbFamily, R.id.rbBhojpuri, R.id.rbFeelings, R.id.rbFriendship, R.id.rbGujarati,
            R.id.rbLove, R.id.rbMalayalam, R.id.rbMarathi, R.id.rbNavratri, R.id.rbOldSongs,
            R.id.rbPunjabi, R.id.rbRain, R.id.rbRajasthani, R.id.rbRomantic, R.id.rbSad, R.id.rbTamil,
            R.id.rbTelugu};
    private ArrayList<RadioButton> categoryButtons = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private LinearLayout adContainer;
    /**
     * True only when the launching intent carries isChange set to true; it decides whether
     * onCreate stores this screen in activity and whether done returns a result or opens the
     * preview.
     */
    private boolean isChange;
    /** The first song screen's player and dialog, which the change screen gives back as it closes. */
    private MediaPlayer firstPlayer;
    private ProgressDialog firstDialog;

    /**
     * reset puts the player back in its idle state, which setDataSource needs; calling
     * setDataSource on a prepared player throws IllegalStateException. A null player is skipped.
     */
    static void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            handler.removeCallbacks(progressRunnable);
        }
    }

    static void formatDuration() {
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();

        String formatTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));


    }

    /**
     * Compares by reference, so while selectedButton is still null every button gets the unchecked
     * colour. Runs from the radio listener, which is also how a page swipe recolours the row.
     */
    private void updateButtonColors() {
        for (int i = 0; i < categoryButtons.size(); i++) {
            if (categoryButtons.get(i) == selectedButton) {
                categoryButtons.get(i).setTextColor(ContextCompat.getColor(context, R.color.rb_checked_txt));
            } else {
                categoryButtons.get(i).setTextColor(ContextCompat.getColor(context, R.color.rb_uncheck_txt));
            }
        }
    }

    public void initViews() {
        LinearLayout add_text_lay = (LinearLayout) findViewById(R.id.add_text_lay);
        lyricText = (TextView) findViewById(R.id.lyric_txt);
        backButton = (ImageView) findViewById(R.id.back);
        doneButton = (ImageView) findViewById(R.id.done);
        TextView headTxt = (TextView) findViewById(R.id.title);
        RelativeLayout main = (RelativeLayout) findViewById(R.id.main);
        lyricText.setTypeface(lyricTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lyricSelected) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Clears every pending post on the shared handler, not only
                        // progressRunnable.
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (isChange) {
                        // Opened from the preview: it reloads the lyrics on RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                    // In this branch isChange is false, so onCreate stored this screen in
                    // activity.
                    activity.startActivity(new Intent(activity, PreviewActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Please Select Lyric", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Replaces the static player; onCreate saved the previous one in firstPlayer before this
        // runs.
        mediaPlayer = new MediaPlayer();
        computeLayoutParams();
    }

    /**
     * Context.getDrawable(int) needs API 21; the annotation keeps lint from flagging that call.
     */
    @SuppressLint("NewApi")
    protected void initCategories() {
        // Replaces the static dialog; onCreate already saved the previous one in firstDialog. It
        // is not cancelable, so whoever shows it must dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(getDrawable(R.drawable.customprogress));
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);



        categoryGroup = (RadioGroup) findViewById(R.id.rgCategory);

        //add all category buttons to list
        categoryButtons.clear();
        bollywoodButton = (RadioButton) findViewById(R.id.rbBollywood);
        categoryButtons.add(bollywoodButton);
        dialogButton = (RadioButton) findViewById(R.id.rbDialog);
        categoryButtons.add(dialogButton);
        birthdayButton = (RadioButton) findViewById(R.id.rbBirthday);
        categoryButtons.add(birthdayButton);
        englishButton = (RadioButton) findViewById(R.id.rbEnglish);
        categoryButtons.add(englishButton);
        familyButton = (RadioButton) findViewById(R.id.rbFamily);
        categoryButtons.add(familyButton);
        bhojpuriButton = (RadioButton) findViewById(R.id.rbBhojpuri);
        categoryButtons.add(bhojpuriButton);
        feelingsButton = (RadioButton) findViewById(R.id.rbFeelings);
        categoryButtons.add(feelingsButton);
        friendshipButton = (RadioButton) findViewById(R.id.rbFriendship);
        categoryButtons.add(friendshipButton);
        gujaratiButton = (RadioButton) findViewById(R.id.rbGujarati);
        categoryButtons.add(gujaratiButton);
        loveButton = (RadioButton) findViewById(R.id.rbLove);
        categoryButtons.add(loveButton);
        malayalamButton = (RadioButton) findViewById(R.id.rbMalayalam);
        categoryButtons.add(malayalamButton);
        marathiButton = (RadioButton) findViewById(R.id.rbMarathi);
        categoryButtons.add(marathiButton);
        navratriButton = (RadioButton) findViewById(R.id.rbNavratri);
        categoryButtons.add(navratriButton);
        oldSongsButton = (RadioButton) findViewById(R.id.rbOldSongs);
        categoryButtons.add(oldSongsButton);
        punjabiButton = (RadioButton) findViewById(R.id.rbPunjabi);
        categoryButtons.add(punjabiButton);
        rainButton = (RadioButton) findViewById(R.id.rbRain);
        categoryButtons.add(rainButton);
        rajasthaniButton = (RadioButton) findViewById(R.id.rbRajasthani);
        categoryButtons.add(rajasthaniButton);
        romanticButton = (RadioButton) findViewById(R.id.rbRomantic);
        categoryButtons.add(romanticButton);
        sadButton = (RadioButton) findViewById(R.id.rbSad);
        categoryButtons.add(sadButton);
        tamilButton = (RadioButton) findViewById(R.id.rbTamil);
        categoryButtons.add(tamilButton);
        teluguButton = (RadioButton) findViewById(R.id.rbTelugu);
        categoryButtons.add(teluguButton);

        // One name per button, in the id table's order, so page i is button i's category.
        categoryNames.clear();
        categoryNames.add("bollywood");
        categoryNames.addAll(Arrays.asList("dialog", "birthday", "english", "family", "bhojpuri", "feelings",
                "friendship", "gujarati", "love", "malayalam", "marathi", "navratri", "oldsongs", "punjabi", "rain",
                "rajasthani", "romantic", "sad", "tamil", "telugu"));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), categoryNames);
        viewPager.setAdapter(pagerAdapter);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        adContainer.addView(AdManager2.getInstance().getBannerView(this));
    }

    /**
     * Scales sizes from a 1080x1920 reference. Example: on a 720x1280 screen, 70*720/1080 = 46 px
     * wide and 70*1280/1920 = 46 px high, with a left margin of 40*720/1080 = 26 px. Integer
     * division truncates. The back button takes these sizes.
     */
    public void computeLayoutParams() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int backIconWidth = width * 70 / 1080;
        int backIconHeight = height * 70 / 1920;
        RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(backIconWidth, backIconHeight);
        backParam.addRule(RelativeLayout.CENTER_VERTICAL);
        int backIconMargin = width * 40 / 1080;
        backParam.setMargins(backIconMargin, 0, 0, 0);
        backButton.setLayoutParams(backParam);
    }

    protected void setupListeners() {
        // Pager and radio group drive each other: a swipe checks the matching button, and a tap
        // moves the pager. The loop stops because RadioGroup.check returns early for an id that is
        // already checked.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                Log.e("#DEBUG", "   onPageSelected:  pos:  " + pos);
                // Checking the button fires onCheckedChanged below, which recolours the row; pos
                // indexes the id table directly, so the pager must have no more than its 21 pages.
                categoryGroup.check(categoryButtonIds[pos]);
                selectedButton = categoryButtons.get(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Linear search for the checked id; an id outside the table, such as -1 after
                // clearCheck, matches nothing and leaves page and selection as they were, though
                // the colours are still refreshed.
                for (int i = 0; i < categoryButtonIds.length; i++) {
                    if (checkedId == categoryButtonIds[i]) {
                        viewPager.setCurrentItem(i);
                        selectedButton = categoryButtons.get(i);
                    }
                }
                updateButtonColors();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_lyrics);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (getIntent().hasExtra("isChange")) {
            isChange = getIntent().getBooleanExtra("isChange", false);
        }
        if (!isChange) activity = LyricsActivity.this;
        // Captured before initCategories and initViews replace the statics; doing this after them
        // would make onDestroy restore the change screen's own objects instead of the first
        // screen's.
        firstPlayer = mediaPlayer;
        firstDialog = progressDialog;

        // setupListeners needs the pager and radio group built here, so this call must come first.
        initCategories();

        setupListeners();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the song list's progress ticks before releasing the static player they read.
        handler.removeCallbacksAndMessages(null);
        // After release the static player cannot be used until replaced; for a change screen the
        // lines below put the first screen's player back.
        mediaPlayer.release();
        // Clears the reference only while it still points here, so a change screen closing never
        // wipes the first screen's entry.
        if (activity == this) activity = null;
        if (isChange) {
            mediaPlayer = firstPlayer;
            progressDialog = firstDialog;
        }
    }

    /**
     * Stops any current clip, then loads audioPath synchronously on the calling thread. Errors
     * from a missing path or a bad file are caught and shown in a toast, leaving the player reset.
     */
    public static void playLyricAudio(final ImageView imageButton) {
        stopPlayback();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The listener holds imageButton, so the icon reset goes to the button from
                    // the latest call.
                    imageButton.setImageResource(R.drawable.ic_music_play);
                }
            });
            if (seekBar != null) seekBar.setMax(mediaPlayer.getDuration());
            LyricsActivity.formatDuration();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(imageButton.getContext(), "Error playing song!", Toast.LENGTH_SHORT).show();
        }
    }
}
