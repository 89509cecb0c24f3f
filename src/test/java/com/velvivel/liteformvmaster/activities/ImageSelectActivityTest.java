/*
 * Tests the gallery picker against a fake MediaStore provider that lists nine pictures in
 * DCIM/Trip. Before each test, the provider is registered under the "media" authority and the
 * pictures are written and inserted. The activity is then opened and the Trip folder row is
 * checked and tapped to show its grid. The tests cover saving eight picks in selection order,
 * handling the back key, refusing a ninth pick, and undoing a pick from the strip. The MediaStore
 * selection lives in MyApp's shared selectedImages list.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.liteformvmaster.activities.LiteTestSupport.hasColour;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.row;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.tempFolder;
import static com.velvivel.TestSupport.waitFor;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectActivityTest {

    /** The images table of MediaStore: rows of DATA paths. */
    public static class Media extends ContentProvider {
        /**
         * Holds paths in insertion order; insert fills this list and query reads it.
         */
        final ArrayList<String> paths = new ArrayList<>();

        /**
         * Ignores the projection, selection, arguments and sort order, and returns every stored
         * path under the single DATA column in insertion order. An empty list gives an empty
         * cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new list size, so the nine inserts get ids 1 to 9.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        /**
         * Returning true marks the provider as loaded; the remaining operations are no-ops.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Sized 10 so that indices 1 to 9 match the picture numbers.
     */
    private final int[] colours = new int[10];
    private ImageSelectActivity activity;
    private RecyclerView grid;

    /** Nine pictures in DCIM/Trip, listed in MediaStore; the activity opens that folder's grid. */
    @Before
    public void openFolderOfNinePictures() throws Exception {
        // "media" is MediaStore's authority, so the activity's image queries reach this provider.
        ShadowContentResolver.registerProviderInternal("media", new Media());
        for (int i = 1; i <= 9; i++) {
            // For example, i=1 gives rgb(25,230,100) and i=3 gives rgb(75,180,0). Neighbouring
            // pictures differ by 25 in red and green, above the tolerance of 12.
            colours[i] = Color.rgb(i * 25, 255 - i * 25, (i % 3) * 100);
            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip/pic" + i + ".jpg");
            writePicture(picture, colours[i], 64, 48);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, picture.getPath());
            LiteTestSupport.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        activity = Robolectric.setupActivity(ImageSelectActivity.class);
        // The folder row's name and count come from the DATA paths, so the nine pictures appear as
        // one folder, Trip, holding 9.
        View folder = row((RecyclerView) activity.findViewById(R.id.rvGalleryFolder), 0);
        assertEquals("Trip", ((TextView) folder.findViewById(R.id.tvName)).getText().toString());
        assertEquals("9", ((TextView) folder.findViewById(R.id.tvCount)).getText().toString());
        folder.performClick();
        grid = activity.findViewById(R.id.rvFolderItemList);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    /**
     * Positions are tapped in the given order, which becomes the selection order. Each row is
     * scrolled into view first.
     */
    private void pick(int... positions) {
        for (int position : positions) {
            row(grid, position).performClick();
        }
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.tvTotalCount)).getText().toString();
    }

    @Test
    public void eightPicksAreSavedInSelectionOrderAndArrangingOpens() throws Exception {
        pick(2, 0, 1, 3, 4, 5, 6, 7);
        assertEquals("(8)", count());
        // A copy of the picks is taken as they stand before done is pressed.
        ArrayList<String> picked = new ArrayList<>(MyApp.getInstance().selectedImages);
        activity.findViewById(R.id.llDone).performClick();
        // Done prepares the files and starts the next screen asynchronously, so the test waits for
        // the start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArrangeImageActivity.class.getName(), next.getComponent().getClassName());
        for (int n = 1; n <= 8; n++) {
            // Stripping non-digits from the file name gives the picture number, for example
            // "pic3.jpg" becomes 3. zim n and original n must both carry the colour of the nth
            // pick.
            int colour = colours[Integer.parseInt(new File(picked.get(n - 1)).getName().replaceAll("\\D", ""))];
            assertTrue(hasColour(new File(tempFolder(), "zim" + n + ".jpg"), colour));
            assertTrue(hasColour(new File(tempFolder(), "original" + n + ".jpg"), colour));
        }
    }

    @Test
    public void backClosesTheFolderAndOtherKeysAreLeftToTheSystem() {
        // A volume key is not consumed and returns false. Back is consumed, hides the grid and
        // shows the folder list again.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvGalleryFolder).getVisibility());
    }

    @Test
    public void ninthPickIsRefusedAndDoneNeedsEight() {
        // Nine taps are made; the ninth, at position 8, is refused with a toast.
        pick(0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals("Maximum 8 Photos Select", ShadowToast.getTextOfLatestToast());
        assertEquals(8, MyApp.getInstance().selectedImages.size());
        assertEquals(View.GONE, row(grid, 8).findViewById(R.id.rl_check).getVisibility());

        // A tap on the strip removes the first pick and unticks it in the grid.
        row((RecyclerView) activity.findViewById(R.id.rvImageList), 0).performClick();
        assertEquals("(7)", count());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.rl_check).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.rl_check).getVisibility());

        activity.findViewById(R.id.llDone).performClick();
        assertEquals("Please Select 8 Photos", ShadowToast.getTextOfLatestToast());
        // With seven picks, done only toasts and starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
