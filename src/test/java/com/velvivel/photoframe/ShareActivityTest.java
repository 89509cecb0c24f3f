/*
 * Tests the share screen under Robolectric with native graphics. Before each test it sets up a
 * fresh FileProvider, mounted external storage and a solid 50x70 bitmap in the static
 * Utils.finalBitmap, which the screen shows and saves. One test walks the whole flow: save, send
 * to one app, the chooser, then back home. The other two check that a denied permission saves
 * nothing and that a failed save is reported.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;
import static com.velvivel.TestSupport.*;
import static com.velvivel.photoframe.PhotoTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.lymaker.velvivel.R;
import com.velvivel.Wallpaper.Utils;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The share screen: the finished picture saved as a PNG and shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * Both storage permissions, in the order the grant-result arrays below follow.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void picture() throws Exception {
        freshFileProvider();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Utils.finalBitmap is static and shared by all tests, so it is reset here; the last test
        // sets it to null.
        Utils.finalBitmap = bitmap(50, 70, 0xFFE91E63);
    }

    @Test
    public void thePictureIsSavedAndSharedAndHomeGoesBackToTheMenu() throws Exception {
        // Granted before the activity is built; the denial test skips this, and there setup itself
        // requests permissions with code 101.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // assertSame checks that the view shows this very bitmap object, not an equal one.
        assertSame(Utils.finalBitmap, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivShow)).getDrawable()).getBitmap());

        share.findViewById(R.id.ivDownload).performClick();
        // The save finishes later, so the test waits for the toast before reading savedFile.
        waitFor(() -> "Download Complete".equals(ShadowToast.getTextOfLatestToast()));
        File saved = share.savedFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Lyrical Video Maker/Images"), saved.getParentFile());
        // The name is "IMG ", eight digits, an underscore, six digits and ".png".
        assertTrue(saved.getName().matches("IMG \\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The centre pixel of the 50x70 picture keeps the colour, which shows the PNG was written
        // and decodes intact.
        assertEquals(0xFFE91E63, png.getPixel(25, 35));

        share.findViewById(R.id.ivWhatsapp).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        // The started activity wraps the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lymaker.velvivel.provider", stream.getAuthority());
        // Reading the Uri back through the ContentResolver shows the provider serves the saved
        // picture.
        assertEquals(0xFFE91E63, BitmapFactory.decodeStream(share.getContentResolver().openInputStream(stream)).getPixel(1, 1));

        share.findViewById(R.id.ivShare).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction()); // on top of the store listing
        // Clearing the queue makes the next started activity the one from the home click.
        shadowOf(share).clearNextStartedActivities();

        share.findViewById(R.id.ivHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals("com.velvivel.liteformvmaster.activities.MainActivity", home.getComponent().getClassName());
        // assertEquals on the flags means CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aDeniedStoragePermissionIsToldAndNothingIsSaved() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(101, shadowOf(share).getLastRequestedPermission().requestCode);
        share.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        // After a denial, savedFile stays null.
        assertEquals(null, share.savedFile);
    }

    @Test
    public void aGrantOnOpeningSavesNothingAndAFailedSaveIsTold() throws Exception {
        // With no bitmap, the download later in this test fails.
        Utils.finalBitmap = null;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        share.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A grant that arrives while the screen opens shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(share).clearNextStartedActivities();
        share.findViewById(R.id.ivDownload).performClick();
        // The test waits for any toast, then checks that it is the failure text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }
}
