/*
 * One Robolectric test for the player screen. It starts PlayVideoActivity with an "outpath" extra
 * and checks, through ShadowVideoView, that the view was given that path and began playing. It
 * then checks that play/pause toggles between paused and started, and that back finishes the
 * screen with RESULT_OK.
 */
package com.velvivel.liteformvmaster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.lymaker.velvivel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Test
    public void playsTheOutpathVideoPausesAndReturnsOk() {
        // The file need not exist; ShadowVideoView only records the path it was given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("outpath", "/sdcard/Lyrical Video Maker/Video/song.mp4");
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        PlayVideoActivity activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals("/sdcard/Lyrical Video Maker/Video/song.mp4", video.getVideoPath());
        // START right after setup shows the screen begins playback by itself, without a click.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Each click flips the state, so the second click brings it back to START.
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // The result code is what the screen that opened the player receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
