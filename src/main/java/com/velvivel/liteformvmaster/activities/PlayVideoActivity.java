/*
 * Screen that plays one saved video in a VideoView with a play/pause toggle and a back button.
 * onCreate starts playback only when the path extra is present. The completion listener and the
 * toggle keep the button icon in step with the player, and onBackPressed stops the player before
 * closing.
 */
package com.velvivel.liteformvmaster.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lymaker.velvivel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the saved video named by the "outpath" extra, with play/pause; it returns RESULT_OK when
 * it closes so the My Creation list reloads.
 */
public class PlayVideoActivity extends AppCompatActivity {
    VideoView videoView;
    ImageView playPauseButton;
    ImageView backButton;

    /** A moment as a file-name-safe stamp, e.g. 20240131_235959. */
    public static String formatTimestamp(long millis) {
        // Uses the device's default time zone; Locale.US keeps the digits ASCII whatever the
        // device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.videoView);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        backButton = (ImageView) findViewById(R.id.back);
        // Opened from the notification the path may be missing: the screen then shows nothing.
        String path = getIntent().getStringExtra("outpath");
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback has ended, so isPlaying is now false and the toggle's next press takes
                // the start branch.
                playPauseButton.setImageResource(R.drawable.ic_music_play);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen from the player's own state rather than a stored flag, so
                // it stays right after completion.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.ic_music_play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.ic_music_pause);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        videoView.stopPlayback();
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
