/*
 * Robolectric tests of the wallpaper list and viewer against a MockWebServer. Its dispatcher
 * serves a JSON list of three entries, w0 to w2, and a solid-colour 40 by 64 PNG for each.
 * Instance flags switch list or picture requests to failures, and optional latches hold list
 * replies to control timing. Before each test, api.base points at the server, FileProvider's cache
 * is reset, Picasso's provider is started and storage is granted. Tests then build activities,
 * click, and use waitFor until network and image work lands on the main looper.
 */
package com.velvivel.Wallpaper;

import static com.velvivel.TestSupport.waitFor;
import static com.velvivel.TestSupport.freshFileProvider;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.api.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the exact PNG bytes served per index, so saved files can be compared byte for byte.
     */
    private final byte[][] pictures = new byte[3][];
    private boolean listFails;
    private boolean picturesFail;
    /** When set, each list answer waits for its latch, in the order of the requests. */
    private CountDownLatch[] listHeld;
    /**
     * Counts list requests that have been held and picks the next latch. It is read and written on
     * the server's dispatch thread.
     */
    private int listRequests;

    @Before
    public void serve() throws Exception {
        // Red, green and blue for indexes 0 to 2 keep each served picture distinct.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(40, 64, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            pictures[i] = out.toByteArray();
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                // Any request starting with this path and query gets the list. When listFails is
                // set it gets a 500 instead.
                if (path.startsWith("/app/wallpaper.php?key=YOUR_API_KEY")) {
                    if (listFails) {
                        return new MockResponse().setResponseCode(500);
                    }
                    StringBuilder json = new StringBuilder("{\"category\":[");
                    for (int i = 0; i < 3; i++) {
                        // Entry i is named "w" plus i and points back at /pic/i.png here. For
                        // example, w2 gets /pic/2.png, which the viewer later saves as "Wallpaper
                        // w2.png".
                        json.append(i > 0 ? "," : "").append("{\"name\":\"w").append(i)
                                .append("\",\"imageUrl\":\"").append(server.url("/pic/" + i + ".png")).append("\"}");
                    }
                    if (listHeld != null) {
                        // The dispatch thread blocks until the test counts the latch down.
                        // listHeld needs one latch for each list request the test expects.
                        listHeld[listRequests++].await();
                    }
                    return new MockResponse().setBody(json.append("]}").toString());
                }
                // With picturesFail set, picture requests fall through to the 404 below.
                if (path.startsWith("/pic/") && !picturesFail) {
                    // The index is the single character after "/pic/": "/pic/2.png" gives '2'
                    // minus '0', which is 2. Only indexes 0 to 9 can be read this way.
                    int i = path.charAt(5) - '0';
                    return new MockResponse().setBody(new Buffer().write(pictures[i]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The list URL becomes the server's /app/ plus the path matched above.
        System.setProperty("api.base", server.url("/app/").toString());
        // Robolectric gives each test a new external storage folder, so the provider roots cached
        // by an earlier test must be dropped.
        freshFileProvider();
        // Android starts the manifest's providers with the process; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Storage is granted up front so saving can proceed. The viewer's own permission request
        // is answered separately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }


    private WallpaperListActivity openList() throws Exception {
        final WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        final RecyclerView grid = list.findViewById(R.id.recyclerview);
        // Three laid-out children means the whole served list is on screen.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        return list;
    }

    /** The viewer as the list's tap on the wallpaper at position opens it. */
    private WallpaperViewActivity openViewer(int position) throws Exception {
        WallpaperListActivity list = openList();
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        // The row at this position is tapped, and idle runs what the click posts.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivCake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The viewer is built from the exact intent the list started, so its extras, such as pos,
        // carry over.
        WallpaperViewActivity viewer = Robolectric.buildActivity(WallpaperViewActivity.class, open).setup().get();
        // it asks for storage on opening
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());
        return viewer;
    }

    @Test
    public void listShowsTheServedWallpapersAndATapOpensTheViewerThere() throws Exception {
        WallpaperListActivity list = openList();
        RecyclerView grid = list.findViewById(R.id.recyclerview);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        final ImageView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCake);
        // Waits for wallpaper 0's thumbnail, loaded from /pic/0.png, to be set.
        waitFor(() -> first.getDrawable() != null);

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivCake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("pos", -1));
        // The tap also stores the wallpaper's URL in the static WallpaperSelection.path.
        assertEquals(server.url("/pic/2.png").toString(), WallpaperSelection.path);
    }

    @Test
    public void viewerSavesAndSharesTheShownWallpaper() throws Exception {
        final WallpaperViewActivity viewer = openViewer(2);
        CustomViewPager pager = viewer.findViewById(R.id.pager);
        // The pager opens at the tapped position.
        assertEquals(2, pager.getCurrentItem());

        // the grant of the permission asked on opening starts no save
        int dialogs = ShadowDialog.getShownDialogs().size();
        viewer.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged dialog count shows that the grant for request code 101 started no download.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        viewer.findViewById(R.id.ivShare).performClick();
        // Sharing downloads first. The chooser appears once the download is done, and the progress
        // dialog is closed by then.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lymaker.velvivel.provider", shared.getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), viewer.getString(R.string.app_name) + "/Wallpaper w2.png");
        // The saved file is byte-identical to the served PNG, so the viewer writes the download
        // without re-encoding it.
        assertArrayEquals(pictures[2], Files.readAllBytes(saved.toPath()));
        // The shared Uri's path is the provider root "external" followed by the same relative path
        // as the saved file.
        assertEquals("/external/" + viewer.getString(R.string.app_name) + "/Wallpaper w2.png", shared.getPath());

        viewer.findViewById(R.id.ivDownload).performClick();
        // The download button reports completion only through this toast.
        waitFor(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
        viewer.findViewById(R.id.ivBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void failedListRequestLeavesAnEmptyGridAndNoDialog() throws Exception {
        listFails = true;
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class).setup().get();
        // One request, then the loading dialog closed, confirms that the 500 was handled.
        waitFor(() -> server.getRequestCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter());
        // After a failure, no adapter is set and the static wallpaperList stays empty.
        assertTrue(WallpaperListActivity.wallpaperList.isEmpty());
    }

    @Test
    public void listRecreatedWhileLoadingKeepsItsDialogAndListsEachWallpaperOnce() throws Exception {
        // One latch each for the first screen's list request and the recreated screen's request.
        listHeld = new CountDownLatch[]{new CountDownLatch(1), new CountDownLatch(1)};
        ActivityController<WallpaperListActivity> controller = Robolectric.buildActivity(WallpaperListActivity.class).setup();
        controller.recreate();
        final RecyclerView grid = controller.get().findViewById(R.id.recyclerview);
        // Both requests must reach the server before either one is answered.
        waitFor(() -> server.getRequestCount() == 2);
        // the first screen's answer comes while the new screen still loads
        listHeld[0].countDown();
        final OkHttpClient client = (OkHttpClient) ApiClient.getRetrofit().callFactory();
        // A single running call means the first answer has come back. idle then runs its
        // main-thread callback.
        waitFor(() -> client.dispatcher().runningCallsCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The stale answer does not close the new screen's loading dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        listHeld[1].countDown();
        waitFor(() -> grid.getAdapter() != null);
        // Two answers arrived, yet the static list holds three entries, not six.
        assertEquals(3, WallpaperListActivity.wallpaperList.size());
    }

    @Test
    public void failedDownloadSharesNothingAndSaysSo() throws Exception {
        final WallpaperViewActivity viewer = openViewer(1);
        // The flag is set after the viewer opens, so only the download fails, not the thumbnails.
        picturesFail = true;
        viewer.findViewById(R.id.ivWhatsapp).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // After a failed download, no file remains under the app folder and nothing is shared.
        assertFalse(new File(Environment.getExternalStorageDirectory(), viewer.getString(R.string.app_name) + "/Wallpaper w1.png").exists());
    }
}
