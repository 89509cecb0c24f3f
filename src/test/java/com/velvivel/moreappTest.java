/*
 * Tests the app-list screen against a local MockWebServer that answers only the path
 * /app/applist.json with the body held in reply, and 404 for any other path. Each test sets reply,
 * builds the activity, and reads what it asks the server for through the api.base system property.
 * The test pumps the main looper while the list loads, then checks the grid and the intents
 * started by its buttons. The static list moreapp.appList is shared across tests, so a test can
 * see a value left by an earlier one.
 */
package com.velvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class moreappTest {
    /**
     * Compared as a class-name string against the component of the started intent.
     */
    static final String MAIN = "com.velvivel.liteformvmaster.activities.MainActivity";
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, started in
     * serve and shut down in stop.
     */
    MockWebServer server = new MockWebServer();
    /**
     * Read by the dispatcher when each request arrives, not when the dispatcher is built, so a
     * test can set or replace it any time before the screen asks.
     */
    MockResponse reply;

    @Before
    public void serve() throws Exception {
        // The path must match exactly. MockWebServer's getPath includes any query string, so a
        // request with a query also gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/app/applist.json") ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Set only after start(), because url() needs the bound port, and before any activity is
        // built. The value is the server root plus "/app/".
        System.setProperty("api.base", server.url("/app/").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds one list item as JSON. When withLogo is false the "logo" key is left out entirely, so
     * app("Two", false) gives only appname and an applink ending in "/Two". The second test uses
     * this to build an item that lacks a key.
     */
    String app(String name, boolean withLogo) {
        return "{\"appname\":\"" + name + "\"," + (withLogo ? "\"logo\":\"" + server.url("/logo/" + name) + "\"," : "")
                + "\"applink\":\"https://example.org/" + name + "\"}";
    }

    /**
     * Polls in 20 ms steps until done is true or millis is reached: at most 250 rounds for 5000.
     * Each round advances the main looper's fake clock by 20 ms and sleeps 20 ms of real time, so
     * work that is off the looper can finish and post back. The last idle() runs whatever is still
     * queued.
     */
    static void await(BooleanSupplier done, int millis) throws InterruptedException {
        for (int t = 0; t < millis && !done.getAsBoolean(); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * reply is set before setup() so the body is already in place at whatever lifecycle step the
     * screen sends its request.
     */
    moreapp open(String body) {
        reply = new MockResponse().setBody(body);
        return Robolectric.buildActivity(moreapp.class).setup().get();
    }

    @Test
    public void listsTheAppsAndOpensTheirLinksTheStoreAndTheMenu() throws Exception {
        moreapp screen = open("{\"data\":[" + app("One", true) + "," + app("Two", true) + "," + app("Three", true) + "]}");
        RecyclerView grid = screen.findViewById(R.id.rec_applist);
        // Three children means the adapter is bound and every row is laid out, so getChildAt below
        // is safe.
        await(() -> grid.getChildCount() == 3, 5000);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View two = grid.getChildAt(1);
        assertEquals("Two", ((TextView) two.findViewById(R.id.apptitel)).getText().toString());

        // The logo and the install button each open their own item's applink as an ACTION_VIEW
        // intent. getNextStartedActivity takes each intent off the queue in order.
        two.findViewById(R.id.logologo).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/Two", link.getDataString());
        grid.getChildAt(2).findViewById(R.id.install).performClick();
        assertEquals("https://example.org/Three", shadowOf(screen).getNextStartedActivity().getDataString());

        // The rate button is expected to open the store page for this app's package.
        screen.findViewById(R.id.img_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lymaker.velvivel",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // The start button opens the main screen and finishes this one.
        screen.findViewById(R.id.img_start).performClick();
        assertEquals(MAIN, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anHttpErrorShowsNoListAndAnItemMissingAKeyIsLeftOut() throws Exception {
        // A 500 response: the test expects one request, no retry, and no adapter attached.
        reply = new MockResponse().setResponseCode(500);
        moreapp failed = Robolectric.buildActivity(moreapp.class).setup().get();
        // No condition shows a failure, so this waits the full 1.5 seconds (75 rounds).
        await(() -> false, 1500);
        assertEquals(1, server.getRequestCount());
        assertNull(((RecyclerView) failed.findViewById(R.id.rec_applist)).getAdapter());

        // appList is static. Keeping the old reference lets the wait below detect by identity that
        // a new list object was assigned.
        List<AppInfo> before = moreapp.appList;
        moreapp partial = open("{\"data\":[" + app("One", true) + "," + app("Two", false) + "]}");
        await(() -> moreapp.appList != before, 5000);
        // Only "One" is kept. The item built without a logo is dropped from both the list and the
        // adapter.
        assertEquals(1, moreapp.appList.size());
        assertEquals(1, ((RecyclerView) partial.findViewById(R.id.rec_applist)).getAdapter().getItemCount());
    }

    @Test
    public void startWithoutNetworkGoesOnToTheMenu() {
        // A null active network stands for having no connection. The menu button must still open
        // the main screen.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        moreapp screen = open("{\"data\":[]}");
        screen.findViewById(R.id.img_start).performClick();
        assertEquals(MAIN, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
