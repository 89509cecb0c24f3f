/*
 * Tests the song and lyrics picker against a MockWebServer whose base URL is passed to the app
 * through the api.base system property. The server lists two songs, One and Gone, both pointing at
 * one.txt for lyrics, but it serves only One.mp3. Before each test, the selection flag is reset
 * and the player is given the media info of the downloaded mysong.mp3. The tests cover a song
 * downloading and playing, done opening the preview or handing the choice back to it, done
 * refusing when no song has arrived, category buttons mapping to pages, and failed list requests
 * taking the loading dialog down.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.liteformvmaster.activities.LiteTestSupport.row;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.tempFolder;
import static com.velvivel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lymaker.velvivel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class LyricsActivityTest {

    /**
     * A new server is created for each test and shut down after it.
     */
    private final MockWebServer server = new MockWebServer();
    /** What song.json answers: 0 the list, else this HTTP status, or -1 a dropped connection. */
    private volatile int listAnswer;

    @Before
    public void serveSongsAndLyrics() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The base matches the api.base value, so the song URLs in the list point back at
                // this server.
                String base = server.url("/app/").toString();
                switch (request.getPath()) {
                    case "/app/song.json":
                        // For example, listAnswer 500 gives a bare status 500, and -1 closes the
                        // connection before any response is sent.
                        return listAnswer == 0 ? new MockResponse().setBody("{\"data\":[" + entry(base, "One") + "," + entry(base, "Gone") + "]}")
                                : listAnswer > 0 ? new MockResponse().setResponseCode(listAnswer)
                                : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                    case "/app/One.mp3":
                        return new MockResponse().setBody("ID3 song bytes");
                    case "/app/one.txt":
                        return new MockResponse().setBody("first line\nsecond line\n");
                    // Everything else, including Gone.mp3, gets a 404, which is how the Gone
                    // download fails.
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        System.setProperty("api.base", server.url("/app/").toString());
        // The flag is reset so that waiting on it sees only this test's selection.
        LyricsActivity.lyricSelected = false;
        // The media info gives a 60000 ms duration and no preparation delay for the downloaded
        // file's path.
        ShadowMediaPlayer.addMediaInfo(song(), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A song.json entry; only One.mp3 is served, and both share the lyrics. */
    private static String entry(String base, String name) {
        // For example, "One" gives song_url base+"One.mp3", lyrics_url base+"one.txt" and
        // song_name "One".
        return "{\"song_url\":\"" + base + name + ".mp3\",\"lyrics_url\":\"" + base + "one.txt\",\"song_name\":\"" + name + "\"}";
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * This is where the app saves the downloaded song, as the file check in the first test
     * confirms.
     */
    private static DataSource song() {
        return DataSource.toDataSource(new File(tempFolder(), "mysong.mp3").getPath());
    }

    private static RecyclerView songList(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvLyrics);
        // Waits until both list entries have arrived; by then the loading dialog must be down.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Android answers getDuration on an idle player with 0; Robolectric's player needs its media known.
        shadowOf(LyricsActivity.mediaPlayer).doSetDataSource(song());
        return list;
    }

    @Test
    public void pickedSongDownloadsAndPlaysThenDoneOpensPreviewOrReturnsToIt() throws Exception {
        LyricsActivity activity = Robolectric.setupActivity(LyricsActivity.class);
        // The first screen's loading dialog is kept so the test can check later that the same
        // dialog is shown again.
        Dialog loading = LyricsActivity.progressDialog;
        RecyclerView list = songList(activity);
        assertEquals("One", ((TextView) row(list, 0).findViewById(R.id.tvSongName)).getText().toString());
        row(list, 0).performClick();
        // The flag turns true once both files have been downloaded.
        waitFor(() -> LyricsActivity.lyricSelected);
        assertEquals("ID3 song bytes", new String(Files.readAllBytes(new File(tempFolder(), "mysong.mp3").toPath())));
        assertEquals("first line\nsecond line\n", new String(Files.readAllBytes(new File(LyricsActivity.lyricsPath).toPath())));
        assertTrue(LyricsActivity.mediaPlayer.isPlaying());
        // Only the playing row shows its seek bar.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.llSeekbar).getVisibility());

        activity.findViewById(R.id.done).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opened again from the preview to change the song: done hands the choice back to it.
        ActivityController<LyricsActivity> changing = Robolectric.buildActivity(LyricsActivity.class, new Intent().putExtra("isChange", true)).setup();
        Activity change = changing.get();
        row(songList(change), 0).performClick();
        waitFor(() -> LyricsActivity.lyricSelected);
        change.findViewById(R.id.done).performClick();
        // With isChange set, done returns RESULT_OK and finishes instead of starting the preview.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        assertEquals(null, shadowOf(change).getNextStartedActivity());

        // Once the change screen has gone, the first one is still the one the save closes, and it plays songs.
        shadowOf(LyricsActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Destroying the second screen must leave the static activity reference pointing at the
        // first screen.
        changing.pause().stop().destroy();
        assertSame(activity, LyricsActivity.activity);
        row(list, 1).performClick();
        // Tapping Gone shows the first screen's loading dialog again.
        assertSame(loading, ShadowDialog.getLatestDialog());
        waitFor(() -> "Error downloading song!".equals(ShadowToast.getTextOfLatestToast()));
        row(list, 0).performClick();
        waitFor(() -> LyricsActivity.lyricSelected);
        assertTrue(LyricsActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void doneNeedsASongWhoseFilesArrived() throws Exception {
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<LyricsActivity> controller = Robolectric.buildActivity(LyricsActivity.class).setup();
        LyricsActivity activity = controller.get();
        RecyclerView list = songList(activity);
        activity.findViewById(R.id.done).performClick();
        // Done with no song picked only toasts.
        assertEquals("Please Select Lyric", ShadowToast.getTextOfLatestToast());

        row(list, 1).performClick();
        waitFor(() -> "Error downloading song!".equals(ShadowToast.getTextOfLatestToast()));
        // Idling lets the main-thread work left by the failed download run before done is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.done).performClick();
        assertEquals("Please Select Lyric", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Leaving while a song plays stops its progress ticks before the player is released.
        row(list, 0).performClick();
        waitFor(() -> LyricsActivity.lyricSelected);
        // As on Android, a released player throws when asked for its position.
        shadowOf(LyricsActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The screen is destroyed while the song plays.
        controller.pause().stop().destroy();
        // Idling two seconds runs any progress ticks still scheduled. With EMULATE behaviour, a
        // tick on the released player would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void everyCategoryButtonHasItsOwnPage() {
        Activity activity = Robolectric.setupActivity(LyricsActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The Telugu button selects page 20, and turning to page 1 checks the Dialog button, so
        // the mapping works both ways.
        activity.findViewById(R.id.rbTelugu).performClick();
        assertEquals(20, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbDialog)).isChecked());
    }

    @Test
    public void failedSongListRequestTakesTheLoadingDialogDown() throws Exception {
        // 500 makes song.json answer with a bare server error.
        listAnswer = 500;
        Activity activity = Robolectric.setupActivity(LyricsActivity.class);
        // The first category's page and its neighbour each ask for the list.
        waitFor(() -> server.getRequestCount() == 2);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The swipe-refresh spinner must stop as well.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.srl)).isRefreshing());

        // -1 makes the server drop the connection, which must show the error text and take the
        // dialog down.
        listAnswer = -1;
        activity = Robolectric.setupActivity(LyricsActivity.class);
        View error = activity.findViewById(R.id.tvError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
