/*
 * Robolectric tests of My Creation, the FolderTab screen with Video and Image tabs, and of the
 * ActivityOutput share screen. Fixture files go into external storage under the app name's Video
 * and Images folders. Their last-modified times are set in minutes, so newest-first order can be
 * checked. Videos are made by running the host machine's ffmpeg, so these tests need it on the
 * path. openMyCreation reaches the screen through MainActivity's button, and page finds a tab's
 * fragment among the added fragments by type.
 */
package com.velvivel.allfolder;

import static com.velvivel.TestSupport.waitFor;
import static com.velvivel.TestSupport.freshFileProvider;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.activities.MainActivity;
import com.velvivel.liteformvmaster.activities.PlayVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {

    @Before
    public void freshProviderRoots() throws Exception {
        // Each test gets a new external storage folder, so FileProvider's cached roots must be
        // dropped first.
        freshFileProvider();
    }


    private static File folder(String name) {
        // For example, "Video" gives the external storage folder, then the app name, then Video.
        // mkdirs creates any folder that is missing.
        File dir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + name);
        dir.mkdirs();
        return dir;
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A one-second mp4 made by the machine's ffmpeg, dated minutesAgo. */
    private static File video(File dir, String name, int minutesAgo) throws Exception {
        File out = new File(dir, name);
        // -nostdin and no inherited streams: the test JVM's stdin and stdout carry surefire's traffic
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "color=c=blue:s=64x64:d=1", "-pix_fmt", "yuv420p", out.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A non-zero exit code, for example when ffmpeg fails, stops the test here.
        assertEquals(0, p.waitFor());
        // The long literal keeps the product a long. Ten minutes ago is 600000 ms before now.
        out.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return out;
    }

    private static File picture(File dir, String name, int colour, int minutesAgo) throws Exception {
        File out = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return out;
    }

    /** My Creation as the main menu's button opens it. */
    private static FolderTab openMyCreation() throws Exception {
        // Storage is granted before any screen is built, so the tabs can read their folders.
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivBtnMyCreation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test takes the intent MainActivity actually started and builds FolderTab from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderTab.class.getName(), open.getComponent().getClassName());
        FolderTab tab = Robolectric.buildActivity(FolderTab.class, open).setup().get();
        // Idling lets the fragments' posted work run after setup.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static <T extends Fragment> T page(FolderTab tab, Class<T> type) {
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            // Only fragments already added by the pager are found. If none is of the type, an
            // AssertionError names it.
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void myCreationHasVideoAndImageTabsOverThePagerWithBanner() throws Exception {
        FolderTab tab = openMyCreation();
        TabLayout tabs = tab.findViewById(R.id.simpleTabLayout);
        ViewPager pager = tab.findViewById(R.id.simpleViewPager);
        assertEquals("Video", tabs.getTabAt(0).getText());
        assertEquals("Image", tabs.getTabAt(1).getText());
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(0) instanceof VideoFragment);
        assertTrue(((TabPagerAdapter) pager.getAdapter()).getItem(1) instanceof PhotoCreationFragment);

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // The banner container holds exactly one child after the tab switch.
        assertEquals(1, ((LinearLayout) tab.findViewById(R.id.adview)).getChildCount());
        tab.findViewById(R.id.back).performClick();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void videosListNewestFirstAndATapPlaysOneThenReloads() throws Exception {
        File dir = folder("Video");
        File older = video(dir, "older.mp4", 10);
        File newer = video(dir, "newer.mp4", 1);
        File temp = video(dir, "temp.mp4", 0);

        FolderTab tab = openMyCreation();
        VideoFragment videos = page(tab, VideoFragment.class);
        final RecyclerView list = videos.getView().findViewById(R.id.rvVideo);
        // Once loaded, the list shows three rows and temp.mp4 no longer exists.
        waitFor(() -> list.getChildCount() == 3);
        assertFalse(temp.exists());
        assertEquals(View.GONE, videos.getView().findViewById(R.id.tvError).getVisibility());
        // The row at position 1 keeps its cardview hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardview).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult play = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(PlayVideoActivity.class.getName(), play.intent.getComponent().getClassName());
        // The first row plays newer.mp4, the newest video left, which confirms newest-first order.
        assertEquals(newer.getAbsolutePath(), play.intent.getStringExtra("outpath"));

        assertTrue(older.delete());
        // Delivering RESULT_OK after older.mp4 is deleted makes the fragment reload. The item
        // count then drops to 2.
        shadowOf(tab).receiveResult(play.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void noVideosSaysSo() throws Exception {
        VideoFragment videos = page(openMyCreation(), VideoFragment.class);
        // With no Video folder created, the error text is shown.
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.tvError).getVisibility());
    }

    @Test
    public void imagesListNewestFirstDeleteRemovesOneAndATapOpensTheShareScreen() throws Exception {
        File dir = folder("Images");
        File older = picture(dir, "IMG older.png", Color.RED, 10);
        File newer = picture(dir, "IMG newer.png", Color.GREEN, 1);
        // The text file must be left out, so only two images appear.
        new File(dir, "notes.txt").createNewFile();

        FolderTab tab = openMyCreation();
        ((TabLayout) tab.findViewById(R.id.simpleTabLayout)).getTabAt(1).select();
        PhotoCreationFragment images = page(tab, PhotoCreationFragment.class);
        final RecyclerView grid = images.getView().findViewById(R.id.Rvfilelist);
        waitFor(() -> grid.getChildCount() == 2);
        // Index 0 holds the file modified one minute ago, ahead of the one from ten minutes ago.
        assertEquals(newer, images.imageItems.get(0).getFile());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgdelete).performClick();
        // The file is removed during the click itself; the grid catches up afterwards.
        assertFalse(newer.exists());
        waitFor(() -> grid.getChildCount() == 1);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgShape).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(ActivityOutput.class.getName(), open.getComponent().getClassName());
        // The share screen learns its file only through the ShareData singleton, which the tap set
        // to the remaining, older image.
        assertEquals(older, ShareData.getInstance().file);
    }

    @Test
    public void shareScreenShowsTheCreationAndSharesItToEachTarget() throws Exception {
        grantStorage();
        File made = picture(folder("Images"), "IMG made.png", Color.BLUE, 0);
        // The file is set before the screen is built, so the screen shows this file.
        ShareData.getInstance().file = made;
        final ActivityOutput share = Robolectric.buildActivity(ActivityOutput.class).setup().get();
        final ImageView shown = share.findViewById(R.id.ivShow);
        waitFor(() -> shown.getDrawable() != null);

        share.findViewById(R.id.ivShare).performClick();
        // The share button starts a chooser wrapping ACTION_SEND.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharesFile(share, send, made);
        int[] buttons = {R.id.ivWhatsapp, R.id.ivFb, R.id.ivInsta};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        // Each button starts ACTION_SEND aimed at the package at the same index of apps, sharing
        // the same file.
        for (int i = 0; i < 3; i++) {
            share.findViewById(buttons[i]).performClick();
            send = shadowOf(share).getNextStartedActivity();
            assertEquals(apps[i], send.getPackage());
            assertSharesFile(share, send, made);
        }

        share.findViewById(R.id.ivHome).performClick();
        // Home starts MainActivity and also finishes the share screen.
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    private static void assertSharesFile(Activity activity, Intent send, File file) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lymaker.velvivel.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] expected = Files.readAllBytes(file.toPath());
            // The buffer is one byte longer than the file, so a stream with extra data would make
            // n larger than expected. For a 100-byte file the buffer is 101, and reads stop on -1
            // or when the buffer is full.
            byte[] got = new byte[expected.length + 1];
            int n = 0;
            for (int r; (r = in.read(got, n, got.length - n)) > 0; ) {
                n += r;
            }
            assertEquals(expected.length, n);
            assertArrayEquals(expected, java.util.Arrays.copyOf(got, n));
        }
    }

    @Test
    public void deniedStoragePermissionSharesNothingAndExplains() throws Exception {
        // Storage is not granted here, so sharing has to ask first.
        ShareData.getInstance().file = picture(folder("Images"), "IMG made.png", Color.BLUE, 0);
        ActivityOutput share = Robolectric.buildActivity(ActivityOutput.class).setup().get();
        share.findViewById(R.id.ivShare).performClick();
        // Request code 1, with its ACTION_REQUEST_PERMISSIONS intent, is the only thing the share
        // click starts.
        assertEquals(1, shadowOf(share).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(share).getNextStartedActivity().getAction());
        share.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Permission alert", shadowOf(alert).getTitle());
        // After a denial, the screen shows the "Permission alert" dialog and starts no share.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
