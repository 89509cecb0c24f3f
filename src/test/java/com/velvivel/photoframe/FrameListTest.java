/*
 * Tests the two list screens, which fetch frame.php and gratingcard.php under api.base and show
 * the items in a two-column grid. Tapping an item stores its image_url in WallpaperSelection.path
 * and starts the gallery, but not when the URL is empty. The server records every requested path
 * in asked. It answers /app/pics/ with a PNG and anything else with the list body and listStatus,
 * both read when each request arrives.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;
import static com.velvivel.TestSupport.*;
import static com.velvivel.photoframe.PhotoTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.Wallpaper.WallpaperSelection;
import com.velvivel.photoframe.Touch.TouchTitle;

import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

/** The two list screens: frame.php and gratingcard.php into a grid; a tap opens the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameListTest {
    MockWebServer server;
    String list;
    int listStatus = 200;
    /**
     * Holds full request paths, query included, which is why the checks below match the query as
     * well.
     */
    final Set<String> asked = new HashSet<>();

    @Before
    public void start() throws Exception {
        // Registers Picasso's provider so Picasso can get its context inside Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        server = serve(request -> {
            asked.add(request.getPath());
            // Both list endpoints share the list and listStatus fields, so a test changes them
            // between screens.
            return request.getPath().startsWith("/app/pics/") ? new MockResponse().setBody(png(0xFF2196F3))
                    : new MockResponse().setResponseCode(listStatus).setBody(list);
        });
        System.setProperty("api.base", server.url("/app/").toString());
    }

    @After public void stop() throws Exception { server.shutdown(); }

    /**
     * One list item with the same URL as its image and its thumbnail.
     */
    String item(String name, String url) {
        return "{\"image_name\":\"" + name + "\",\"image_url\":\"" + url + "\",\"thumb_url\":\"" + url + "\"}";
    }

    /**
     * Builds the screen and checks that the title is shown and also stored in the static
     * TouchTitle.title. It waits until the adapter is attached and rows are laid out, then checks
     * for two columns.
     */
    RecyclerView open(Class<? extends Activity> screen, String title) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(title, ((TextView) activity.findViewById(R.id.tital)).getText().toString());
        assertEquals(title, TouchTitle.title);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        return grid;
    }

    @Test
    public void framesAndCardsOpenTheGalleryWithTheChosenPicture() throws Exception {
        String frame = server.url("/app/pics/frame1.png").toString();
        list = "{\"data\":[" + item("one", frame) + "," + item("two", server.url("/app/pics/frame2.png").toString()) + "]}";
        RecyclerView grid = open(PhotoFrameListActivity.class, "Photo Frame");
        assertTrue(asked.contains("/app/frame.php?key=YOUR_API_KEY"));
        assertEquals(2, grid.getAdapter().getItemCount());
        // Waits until the first thumbnail has been fetched before tapping.
        waitFor(() -> asked.contains("/app/pics/frame1.png"));
        grid.getChildAt(0).findViewById(R.id.ivCake).performClick();
        assertEquals(frame, WallpaperSelection.path);
        Intent next = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());

        String card = server.url("/app/pics/card1.png").toString();
        // Replaced before the second screen is built so its request gets the card list.
        list = "{\"data\":[" + item("c1", card) + "]}";
        grid = open(PhotoFrameListActivity1.class, "Greeting Card");
        assertTrue(asked.contains("/app/gratingcard.php?key=YOUR_API_KEY"));
        grid.getChildAt(0).findViewById(R.id.ivCake).performClick();
        assertEquals(card, WallpaperSelection.path);
        assertEquals(GalleryActivity.class.getName(), shadowOf((Activity) grid.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedListShowsNothingAndAnEmptyUrlStaysOnTheList() throws Exception {
        // A 500 response with an empty JSON object.
        listStatus = 500;
        list = "{}";
        Activity failed = Robolectric.buildActivity(PhotoFrameListActivity.class).setup().get();
        waitFor(() -> asked.contains("/app/frame.php?key=YOUR_API_KEY"));
        // The failure path must still dismiss the latest dialog, and no adapter is attached.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) failed.findViewById(R.id.recyclerview)).getAdapter());

        listStatus = 200;
        // An item whose URL is empty: the tap stores "" but starts nothing.
        list = "{\"data\":[" + item("blank", "") + "]}";
        RecyclerView grid = open(PhotoFrameListActivity1.class, "Greeting Card");
        grid.getChildAt(0).findViewById(R.id.ivCake).performClick();
        assertEquals("", WallpaperSelection.path);
        assertNull(shadowOf((Activity) grid.getContext()).getNextStartedActivity());
    }
}
