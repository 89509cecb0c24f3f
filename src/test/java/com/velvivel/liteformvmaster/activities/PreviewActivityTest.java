/*
 * Robolectric tests, run with native graphics, for the lyric video preview and its save to mp4.
 * setUp writes eight solid-colour JPEG photos and an eight-line lyric file into the app's hidden
 * .temp folder. It uses the host's ffmpeg to make a two-second tone as the song, tells
 * ShadowMediaPlayer that every source lasts 31 seconds, and resets PreviewActivity's static state.
 * The tests start the preview, advance the main looper with idle and read the displayed lyric with
 * shown; openAndReturn and save drive the other screens and the name dialog. Save tests poll
 * background work with waitFor, inspect the produced mp4 with ffprobe and ffmpeg, or replace the
 * app's ffmpeg binary with shell scripts so that a chosen stage fails.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.TestSupport.waitFor;
import static com.velvivel.TestSupport.freshFileProvider;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.hasColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.permission.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    /**
     * The app's folder on external storage, named after the app_name string; finished videos go
     * into its Video subfolder.
     */
    File appDir;
    /**
     * Working folder for photos, lyrics and song; a successful save deletes it, as the save test
     * asserts.
     */
    File temp;

    @Before
    public void setUp() throws Exception {
        appDir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        temp = new File(appDir, ".temp");
        temp.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.WHITE};
        // Photos d1.jpg to d8.jpg are each 160 by 160 in their own colour, so a frame taken from
        // the video can be matched to a photo: the first is red and the eighth white.
        for (int i = 0; i < 8; i++) {
            Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(new File(temp, "d" + (i + 1) + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // PreviewActivity reads these static paths when it starts, so they must be set before any
        // activity is built.
        LyricsActivity.lyricsPath = writeLyrics("mytxt.txt", "Lyric").getPath();
        LyricsActivity.audioPath = new File(temp, "mysong.m4a").getPath();
        // Requires ffmpeg on the host PATH; the lavfi sine source makes a 440 Hz tone lasting two
        // seconds, and -y overwrites a file left by an earlier run.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", LyricsActivity.audioPath);
        // The host's MediaPlayer plays nothing itself: it is told each source's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(31000, 0));
        freshFileProvider();
        // These statics would otherwise keep whatever an earlier test set, such as themeStyle 3 or
        // a pending save request.
        PreviewActivity.themeStyle = 0;
        PreviewActivity.isSaveComplete = false;
        PreviewActivity.isSaveRequested = false;
        PreviewActivity.isDefaultPosition = true;
    }

    /**
     * Writes eight lines, "word 1" to "word 8", one for each photo; for example, "Lyric" gives
     * "Lyric 1" through "Lyric 8".
     */
    File writeLyrics(String name, String word) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 8; i++) text.append(word).append(' ').append(i).append('\n');
        File file = new File(temp, name);
        Files.write(file.toPath(), text.toString().getBytes());
        return file;
    }

    /**
     * Merges stderr into stdout so that a failing command's message becomes the assertion message.
     * Output is read fully before waitFor so the child cannot block on a full pipe. Any non-zero
     * exit fails the test.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Moves the main looper's clock forward by the given time and runs every task that falls due;
     * idle(0) runs only the tasks already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the tasks the activity posted while starting, so the first photo and line are in place
     * when it returns.
     */
    static PreviewActivity start() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /**
     * Prefers each line's laid-out text, which reflects a display transformation such as capitals,
     * over getText, which holds the raw text; trim removes the whitespace around the joined lines.
     */
    static String shown(LinearLayout layout) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView line = (TextView) layout.getChildAt(i);
            text.append(line.getLayout() != null ? line.getLayout().getText() : line.getText());
        }
        return text.toString().trim();
    }

    @Test
    public void previewShowsEachPictureWithItsLineInTurnAndBackCloses() throws Exception {
        // With capitals off, lines stay exactly as written, e.g. "Lyric 1".
        MyApp.getInstance().isEnabled = false;
        PreviewActivity activity = start();
        LinearLayout lines = activity.findViewById(R.id.add_text_lay1);
        ImageView picture = activity.findViewById(R.id.user_image22);
        assertTrue(activity.frameFilePaths.get(0).endsWith("d1.jpg"));
        assertTrue(activity.mediaPlayer.isPlaying());
        // The photo is loaded off the main thread, so the test polls until the view has a
        // drawable.
        waitFor(() -> picture.getDrawable() != null);
        assertEquals("Lyric 1", shown(lines));
        // 3800 ms of looper time moves the preview on to the second photo and line.
        idle(3800);
        assertEquals("Lyric 2", shown(lines));

        // Pausing stops the song; resuming starts the sequence again from the first line, as the
        // 100 ms idle shows.
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.play_pause).performClick();
        idle(100);
        assertEquals("Lyric 1", shown(lines));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    /** Opens the screen behind the button, lets it change what it changes, and comes back. */
    static Intent openAndReturn(ActivityController<PreviewActivity> controller, int button, int result, Runnable change) {
        PreviewActivity activity = controller.get();
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The preview is paused before the change runs so that the change happens while it is in
        // the background, as it would while the other screen is open. The result, with no data, is
        // then delivered before resume.
        controller.pause();
        change.run();
        shadowOf(activity).receiveResult(started.intent, result, null);
        controller.resume();
        idle(100);
        return started.intent;
    }

    @Test
    public void menusApplyThemeCapitalsSongTintFontColourAndCorner() throws Exception {
        MyApp.getInstance().isEnabled = false;
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        LinearLayout lines = activity.findViewById(R.id.add_text_lay1);
        TextView lyric = activity.findViewById(R.id.lyric_txt2);

        // A result of 0 (cancelled) is enough here, because these screens change static state
        // rather than returning data.
        Intent theme = openAndReturn(controller, R.id.llBtnTheme, 0, () -> PreviewActivity.themeStyle = 3);
        assertEquals(SelectThemeActivity.class.getName(), theme.getComponent().getClassName());
        Intent settings = openAndReturn(controller, R.id.llBtnSettings, 0, () -> MyApp.getInstance().isEnabled = true);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // One play/pause click and a short idle bring back the first line, now in capitals because
        // of the settings change.
        activity.findViewById(R.id.play_pause).performClick();
        idle(100);
        assertEquals("LYRIC 1", shown(lines));

        File newLyrics = writeLyrics("mytxt2.txt", "Song");
        // RESULT_OK pointing at a new lyrics file makes the preview reload: playback continues and
        // the first line now comes from mytxt2.txt in capitals.
        Intent song = openAndReturn(controller, R.id.llBtnMusic, Activity.RESULT_OK, () -> LyricsActivity.lyricsPath = newLyrics.getPath());
        assertTrue(song.getBooleanExtra("isChange", false));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("SONG 1", shown(lines));

        // The colour dialog copies the picker's colour into pickedTextColor when OK is clicked.
        activity.findViewById(R.id.llBtnColor).performClick();
        Dialog tint = ShadowDialog.getLatestDialog();
        ((ColorPicker) tint.findViewById(R.id.picker)).setColor(0xff2196f3);
        tint.findViewById(R.id.ok).performClick();
        assertEquals(0xff2196f3, activity.pickedTextColor);

        activity.findViewById(R.id.llBtnText).performClick();
        activity.findViewById(R.id.rlBtnFontStyle).performClick();
        idle(0);
        RecyclerView fonts = activity.findViewById(R.id.rvFontStyle);
        // The font list has one row for each file in the assets fonts folder; choosing row 1
        // applies that font and hides the text options.
        assertEquals(activity.getAssets().list("fonts").length, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/" + activity.getAssets().list("fonts")[1]), lyric.getTypeface());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.llTextOptions).getVisibility());

        activity.findViewById(R.id.llBtnText).performClick();
        activity.findViewById(R.id.rlBtnTextColor).performClick();
        idle(0);
        RecyclerView swatches = activity.findViewById(R.id.rvTextColor);
        // The first swatch must give the lyric the colour #ff671e.
        swatches.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Color.parseColor("#ff671e"), lyric.getCurrentTextColor());

        activity.findViewById(R.id.llBtnText).performClick();
        activity.findViewById(R.id.rlBtnTextPosition).performClick();
        // After choosing bottom right, play/pause and an idle let the line layout take the new
        // gravity.
        activity.findViewById(R.id.llBtnBottomRight).performClick();
        activity.findViewById(R.id.play_pause).performClick();
        idle(100);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, lines.getGravity());
    }

    @Test
    @Config(qualifiers = "w361dp-h641dp")
    public void saveMakesTheMp4WithPicturesAndSongAndOpensThePlayer() throws Exception {
        MyApp.getInstance().isCardLayout = true;
        PreviewActivity activity = start();
        // The position chooser is set to bottom left before done opens the name dialog.
        activity.findViewById(R.id.set_pos).performClick();
        activity.findViewById(R.id.bottom_left).performClick();
        activity.findViewById(R.id.done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.entertext)).setText("my song");
        dialog.findViewById(R.id.submit).performClick();
        LinearLayout savedLines = activity.findViewById(R.id.add_text_lay);
        waitFor(() -> savedLines.getChildCount() > 0);
        // The saved text sits in the corner the preview showed.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, savedLines.getGravity());

        // The player opens only after ffmpeg finishes, so the test polls with peek, which leaves
        // the intent queued for the getNextStartedActivity call that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        File video = new File(appDir, "Video/my song.mp4");
        assertEquals(video.getPath(), player.getStringExtra("outpath"));
        // ffprobe prints one codec type per stream, so exactly one video stream followed by one
        // audio stream must be present.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()).trim());
        // The portrait frames have an odd width and height; the first frame shows the first photo, the last the eighth.
        File first = new File(appDir, "first.png"), last = new File(appDir, "last.png");
        // -frames:v 1 writes only the first frame; -update 1 keeps overwriting one image, so
        // last.png ends up holding the final frame.
        run("ffmpeg", "-v", "error", "-nostdin", "-i", video.getPath(), "-frames:v", "1", first.getPath());
        run("ffmpeg", "-v", "error", "-nostdin", "-i", video.getPath(), "-update", "1", last.getPath());
        assertTrue(hasColour(first, Color.RED));
        assertTrue(hasColour(last, Color.WHITE));
        assertTrue(AppState.ready);
        // A successful save sets AppState.ready and removes the whole .temp folder.
        assertFalse(temp.exists());
        // The intent that the save started must open the player on that same file.
        VideoView view = Robolectric.buildActivity(PlayVideoActivity.class, player).setup().get().findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
    }

    @Test
    public void anEmptyNameIsRefusedAndSavesNothing() {
        PreviewActivity activity = start();
        activity.findViewById(R.id.done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.entertext);
        // The dialog is pre-filled with a name of the form lyricvideo_ followed by eight digits,
        // an underscore and six digits.
        assertTrue(name.getText().toString().matches("lyricvideo_\\d{8}_\\d{6}"));
        name.setText("");
        dialog.findViewById(R.id.submit).performClick();
        // Two seconds of looper time would let any save work begin; the asserts check that none
        // did.
        idle(2000);
        assertEquals("Enter Name", name.getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(PreviewActivity.isSaveRequested);
        // The temp subfolder is where frames are captured during a save, so its absence shows
        // capture never started.
        assertFalse(new File(temp, "temp").exists());
    }

    @Test
    public void whenFfmpegFailsNoPlayerOpensAndTheSourcesStay() throws Exception {
        PreviewActivity activity = start();
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        File real = new File(activity.getFilesDir(), "ffmpeg.real");
        assertTrue(ffmpeg.renameTo(real));
        // A script that always exits with 1 makes the first ffmpeg call fail.
        Files.write(ffmpeg.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        ffmpeg.setExecutable(true);
        saveAndWaitForTheFailureToast(activity, "broken");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a failure the source photos stay, so the user can retry.
        assertTrue(new File(temp, "d1.jpg").exists());

        // A retry reuses the captured frames; now the video encodes but the song can't be read.
        assertTrue(ffmpeg.delete() && real.renameTo(ffmpeg));
        // ffmpeg is restored, and the song is overwritten with plain text so that reading it
        // fails.
        Files.write(new File(LyricsActivity.audioPath).toPath(), "not a song".getBytes());
        File stale = new File(appDir, "Video/broken.mp4");
        // A file already under the target name, used to show whether the mux step ran.
        Files.write(stale.toPath(), "an older video".getBytes());
        saveAndWaitForTheFailureToast(activity, "broken");
        // The mux ran (it clears an older file of that name first) and failed.
        assertTrue(new File(appDir, "Video/temp.mp4").exists());
        assertFalse(stale.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The captured frames in temp stay as well; anim7.jpg is the eighth frame, numbered from
        // anim0.
        assertTrue(new File(temp, "temp/anim7.jpg").exists());
    }

    @Test
    public void aSaveLeftWhileCapturingCapturesAgainOnReturnAndOpensThePlayer() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        save(activity, "left");
        // Two frames are on disk and the third lyric is laid out when the user leaves.
        waitFor(() -> "Lyric 3".equals(PreviewActivity.primaryLyricText.getText().toString()));
        controller.pause().stop();
        // Leaving during capture discards the captured frames, so anim0.jpg is gone.
        assertFalse(new File(temp, "temp/anim0.jpg").exists());
        // On return, capture starts again from the beginning and the save goes on to open the
        // player for left.mp4.
        controller.restart().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(new File(appDir, "Video/left.mp4").getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("outpath"));
    }

    @Test
    public void anUncaughtExceptionStillReachesTheHandlerThatEndsTheProcess() throws Exception {
        // Kept so that the finally block can put back the runner's handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // A recording handler takes the place of one that would end the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        try {
            // Starting the preview must not prevent an uncaught exception on another thread from
            // reaching the handler that was the default beforehand.
            start();
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
            assertEquals(crash, handed[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void whenFfmpegCannotStartOrTheVideoFailsNoPlayerOpens() throws Exception {
        PreviewActivity activity = start();
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        File real = new File(activity.getFilesDir(), "ffmpeg.real");
        // With the binary renamed away, ffmpeg cannot be started at all.
        assertTrue(ffmpeg.renameTo(real));
        // An earlier save left its video behind; the song is not added to it.
        File stale = new File(appDir, "Video/missing.mp4");
        stale.getParentFile().mkdirs();
        Files.write(new File(appDir, "Video/temp.mp4").toPath(), "an older video".getBytes());
        // Both an older temp.mp4 and a file under the target name exist; since no step runs, the
        // file under the target name must survive.
        Files.write(stale.toPath(), "an older video".getBytes());
        saveAndWaitForTheFailureToast(activity, "missing");
        assertTrue(stale.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The video encodes, then ffmpeg is gone before the song is added.
        Files.write(ffmpeg.toPath(), ("#!/bin/sh\nrm \"$0\"\nexec " + real.getPath() + " \"$@\"\n").getBytes());
        ffmpeg.setExecutable(true);
        saveAndWaitForTheFailureToast(activity, "missing");
        assertFalse(ffmpeg.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new File(temp, "d1.jpg").exists());

        // Now the video fails to encode, while the song could be added to the one made before.
        Files.write(ffmpeg.toPath(), ("#!/bin/sh\nln -sf " + real.getPath() + " \"$0\"\nexit 1\n").getBytes());
        ffmpeg.setExecutable(true);
        saveAndWaitForTheFailureToast(activity, "missing");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The older file under the target name is removed, although this save also fails.
        assertFalse(stale.exists());
    }

    /** Saves under the name and waits until the save has failed with the user's toast. */
    private static void saveAndWaitForTheFailureToast(PreviewActivity activity, String name) throws InterruptedException {
        // Clearing toasts stops a toast from an earlier save from satisfying the wait at once.
        ShadowToast.reset();
        save(activity, name);
        waitFor(() -> "Sorry, Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types the name into the dialog and submits it without waiting; callers poll for the outcome.
     */
    static void save(PreviewActivity activity, String name) {
        activity.findViewById(R.id.done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.entertext)).setText(name);
        dialog.findViewById(R.id.submit).performClick();
    }
}
