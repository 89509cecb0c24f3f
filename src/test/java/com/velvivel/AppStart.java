/*
 * Runs as a single Robolectric test that walks the app's screens rather than checking them. The
 * while loop follows getNextStartedActivity from each built activity. It stops at the first class
 * already seen, or when a screen starts nothing. Screens are numbered by how many distinct classes
 * have been reached. save draws the decor view into a bitmap, laying it out to the display size
 * first if it was never laid out.
 */
package com.velvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test of the suite: Robolectric creates MyApp as Android
 * would, then this opens the manifest's LAUNCHER activity, lets the main looper's timers run,
 * and follows each activity a screen starts, printing its class name and saving it as
 * target/screens/N-Name.png. While -Dapi.base is the pom's placeholder, it serves a small
 * applist.json itself from MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MockWebServer server = null;
        // Both an unset property and any value containing that host name start the local server.
        // Any other api.base is used as given.
        if (System.getProperty("api.base", "http://api.example/").contains("api.example")) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Only the list is answered; every other path, logo requests included, gets a
                    // 404.
                    if (!request.getPath().endsWith("/applist.json"))
                        return new MockResponse().setResponseCode(404);
                    StringBuilder apps = new StringBuilder();
                    // Entries are joined with commas, with none before the first. Each logo URL is
                    // resolved against the request URL, so a request to /app/applist.json gives
                    // /app/logo.png on this same server.
                    for (String name : new String[]{"Photo Editor", "Music Player", "Greeting Cards", "Wallpapers", "Video Cutter"})
                        apps.append(apps.length() == 0 ? "" : ",").append("{\"appname\":\"").append(name)
                                .append("\",\"logo\":\"").append(request.getRequestUrl().resolve("logo.png"))
                                .append("\",\"applink\":\"https://example.org/").append(name.replace(' ', '-')).append("\"}");
                    return new MockResponse().setBody("{\"data\":[" + apps + "]}");
                }
            });
            // Port 0 lets the system pick a free port, and the server binds to loopback only.
            server.start(InetAddress.getLoopbackAddress(), 0);
            // The property is set before the application or any activity is touched, so code
            // started afterwards sees this server's /app/ URL.
            System.setProperty("api.base", server.url("/app/").toString());
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", API at " + System.getProperty("api.base"));
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Set<String> seen = new HashSet<>();
        // Set.add returns false on a repeat, so a cycle between screens ends the walk. A null
        // intent ends it too.
        while (intent != null && seen.add(intent.getComponent().getClassName())) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int i = 0; i < 40; i++) { // two seconds for network replies and image loads to land
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // seen.size() already counts the current class, so the launcher screen is saved as
            // 1-Name.png.
            File png = new File(dir, seen.size() + "-" + activity.getClass().getSimpleName() + ".png");
            save(activity, png);
            System.out.println("Screen: " + activity.getClass().getName() + " -> " + png);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the screen's timers
            // This takes the oldest started intent not yet taken, or null when the screen started
            // none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Only a server this method started is shut down.
        if (server != null)
            server.shutdown();
    }

    private static void save(Activity activity, File png) throws Exception {
        View view = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A width of zero means the view was never laid out. The view is then measured exactly to
        // the display: at w360dp-h640dp-xhdpi that is 720 by 1280 pixels.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
