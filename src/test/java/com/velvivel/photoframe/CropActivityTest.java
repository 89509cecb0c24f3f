/*
 * Tests the filter screen that receives a cropped photo as the intent's data URI. It checks that
 * the photo is shown, that three named filters are listed, and that tapping one recolours the
 * preview. Done hands the filtered bitmap and the chosen frame path to the editor through static
 * Utils fields. Native graphics mode makes pixel reads real. WallpaperSelection.path is static and
 * is set before the screen opens.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;
import static com.velvivel.TestSupport.*;
import static com.velvivel.photoframe.PhotoTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.Wallpaper.Utils;
import com.velvivel.Wallpaper.WallpaperSelection;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The filter screen between the crop and the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * The photo reaches the screen only as a file URI in the intent data.
     */
    CropActivity open(File photo) {
        return Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(photo))).setup().get();
    }

    /**
     * Reads the centre pixel of the preview. This assumes the drawable is a BitmapDrawable; for a
     * 40x30 photo it reads (20,15).
     */
    int shown(CropActivity screen) {
        Bitmap b = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void aFilterTappedIsTheOneTheEditorGets() throws Exception {
        // Checked later with assertSame, so Done must pass this same String object into
        // Utils.frameImage.
        WallpaperSelection.path = "http://127.0.0.1/app/pics/frame1.png";
        // A solid 40x30 file named SampleCropImage in the cache dir, the same place and name the
        // gallery's crop writes to.
        File photo = pngFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "SampleCropImage"), 40, 30, 0xFFC04020);
        CropActivity screen = open(photo);
        assertEquals(0xFFC04020, shown(screen));
        RecyclerView filters = screen.findViewById(R.id.rvFilters);
        waitFor(() -> filters.getChildCount() == 3);
        String[] names = {"Original", "Mono", "Sepia"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) filters.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }

        filters.getChildAt(1).findViewById(R.id.thumbnail).performClick();
        int mono = shown(screen);
        // Mono means all three channels are equal.
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
        filters.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        int sepia = shown(screen);
        // Sepia means red > green > blue for this orange-red source.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

        screen.findViewById(R.id.btnDone).performClick();
        // The bitmap handed on keeps the photo's full size; (20,15) is its centre.
        assertEquals(sepia, Utils.galleryBitmap.getPixel(20, 15));
        assertSame(WallpaperSelection.path, Utils.frameImage);
        assertEquals(PhotoFrameEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second screen on the same photo gives the same sepia pixel, so the filter's result
        // does not depend on the earlier screen.
        CropActivity next = open(photo);
        RecyclerView nextFilters = next.findViewById(R.id.rvFilters);
        waitFor(() -> nextFilters.getChildCount() == 3);
        nextFilters.getChildAt(2).findViewById(R.id.thumbnail).performClick();
        assertEquals(sepia, shown(next));
    }

    @Test
    public void anUnreadablePhotoClosesTheScreen() {
        // A file that does not exist: the screen must finish and show this exact toast.
        CropActivity screen = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing"));
        assertTrue(screen.isFinishing());
        assertEquals("Cannot open the cropped photo", ShadowToast.getTextOfLatestToast());
    }
}
