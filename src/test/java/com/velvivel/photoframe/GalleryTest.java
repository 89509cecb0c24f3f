/*
 * Tests the gallery screens against the fake MediaStore provider, whose rows each test sets. The
 * flow covers permission request 101, the list of all photos, the folder view, a folder's photos
 * opened by index in the "value" extra, and the uCrop step with request code 69. A successful crop
 * leads to the filter screen with SampleCropImage in the cache dir. GalleryActivity.folders is
 * static and read by SubFolderActivity, so tests change it directly.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;
import static com.velvivel.TestSupport.*;
import static com.velvivel.photoframe.PhotoTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The gallery over MediaStore: all photos, folders, a folder's photos, and the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    Application app;
    File dir;

    @Before
    public void mediaStore() {
        app = RuntimeEnvironment.getApplication();
        dir = app.getFilesDir();
        // Registered under MediaStore's authority, so the gallery's image queries reach the fake
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Waits until min(itemCount, 3) rows are laid out. Every list in these tests has at most three
     * items, so this is the whole list.
     */
    RecyclerView list(Activity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_gallery);
        waitFor(() -> list.getChildCount() == Math.min(list.getAdapter().getItemCount(), 3));
        return list;
    }

    /** Runs the crop the screen asked for and hands its result back. */
    Intent crop(Activity from) {
        // The crop launch is expected with code 69 and is checked here as a started activity too.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(69, request.requestCode);
        assertEquals(UCropActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // Runs the real UCropActivity with the request's intent and feeds its result code and data
        // back to the caller. It returns what the caller starts next, which is null if nothing.
        Activity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        shadowOf(from).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void photosAndFoldersCropIntoTheFilterScreen() throws Exception {
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Three files with widths 30, 31 and 32.
            paths[i] = pngFile(new File(dir, "p" + i + ".png"), 30 + i, 20, 0xFF00AA00).getPath();
        }
        // Rows are answered in this order, newest first; Camera holds two photos.
        MediaStoreProvider.rows = new String[][]{{paths[0], "Camera"}, {paths[1], "Shots"}, {paths[2], "Camera"}};
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // The gallery must ask for newest first by date taken.
        assertEquals(MediaStore.Images.Media.DATE_TAKEN + " DESC", MediaStoreProvider.sortOrder);
        assertEquals(101, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Cleared so crop() later sees only what the taps start.
        shadowOf(gallery).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, list(gallery).getAdapter().getItemCount());

        // llAll switches to the folder view and its icon to ic_up.
        gallery.findViewById(R.id.llAll).performClick();
        RecyclerView folders = list(gallery);
        assertEquals(R.drawable.ic_up, shadowOf(((android.widget.ImageView) gallery.findViewById(R.id.ivAll)).getDrawable()).getCreatedFromResId());
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder)).getText().toString());
        // Camera comes first and shows its photo count, 2, as text.
        assertEquals("2", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_folder2)).getText().toString());
        folders.getChildAt(0).findViewById(R.id.iv_image).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The folder's index travels in the "value" extra.
        assertEquals(0, open.getIntExtra("value", -1));

        Activity sub = Robolectric.buildActivity(SubFolderActivity.class, open).setup().get();
        RecyclerView photos = list(sub);
        assertEquals(2, photos.getAdapter().getItemCount());
        // The second photo in Camera, which is paths[2].
        photos.getChildAt(1).findViewById(R.id.iv_image).performClick();
        Intent filters = crop(sub);
        assertEquals(CropActivity.class.getName(), filters.getComponent().getClassName());
        // The crop writes a non-empty SampleCropImage into the cache dir of the screen that
        // started it.
        assertEquals(Uri.fromFile(new File(sub.getCacheDir(), "SampleCropImage")), filters.getData());
        assertTrue(new File(sub.getCacheDir(), "SampleCropImage").length() > 0);
    }

    @Test
    public void aPhotoWithNoBucketNameHasItsOwnFolderAndAnEmptyFolderShowsNoPhoto() throws Exception {
        String root = pngFile(new File(dir, "root.png"), 30, 20, 0xFF00AA00).getPath();
        String shot = pngFile(new File(dir, "shot.png"), 30, 20, 0xFF00AA00).getPath();
        // A row with a null bucket gets a folder of its own at index 0, so Camera is at index 1.
        MediaStoreProvider.rows = new String[][]{{root, null}, {shot, "Camera"}};
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(GalleryActivity.class).setup();
        assertEquals(2, GalleryActivity.folders.size());
        assertEquals("Camera", GalleryActivity.folders.get(1).getFolderName());

        // Empties the static folder's paths: a folder opened with no paths must show an empty
        // list.
        GalleryActivity.folders.get(1).getPaths().clear();
        Activity sub = Robolectric.buildActivity(SubFolderActivity.class, new Intent().putExtra("value", 1)).setup().get();
        assertEquals(0, ((RecyclerView) sub.findViewById(R.id.rv_gallery)).getAdapter().getItemCount());
    }

    @Test
    public void aCropErrorShowsItsMessage() throws Exception {
        // The listed file does not exist, so the crop fails: nothing follows, and the toast names
        // the file.
        MediaStoreProvider.rows = new String[][]{{new File(dir, "gone.png").getPath(), "Camera"}};
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        list(gallery).getChildAt(0).findViewById(R.id.iv_image).performClick();
        assertEquals(null, crop(gallery));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
    }
}
