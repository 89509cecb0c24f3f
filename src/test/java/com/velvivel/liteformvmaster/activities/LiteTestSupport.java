/*
 * Shared statics for the activity tests. They fetch the application, grant storage, and build the
 * temp-folder path. They also write solid-colour JPEGs, test a picture's centre colour, and fetch
 * a RecyclerView row once it has been laid out.
 */
package com.velvivel.liteformvmaster.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import com.lymaker.velvivel.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Steps the lyric-maker tests share: storage, test pictures, waiting on the main looper. */
final class LiteTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        // Grants both read and write external storage on the application's shadow, so the app's
        // permission checks pass without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The folder ImageSelect, ArrangeImage, the song list and Preview share. */
    static File tempFolder() {
        // The path is external storage, then the app_name string, then the temp_folder string,
        // both read from resources.
        return new File(Environment.getExternalStorageDirectory() + "/" + app().getString(R.string.app_name), app().getString(R.string.temp_folder));
    }

    static void writePicture(File file, int colour, int width, int height) throws IOException {
        // Creates missing parents, such as DCIM/Trip, before the file is opened.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the solid colour close. The assertion fails the test if encoding
            // fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out));
        }
    }

    static boolean hasColour(File file, int colour) {
        return hasColour(BitmapFactory.decodeFile(file.getPath()), colour);
    }

    /** True when the picture's centre is within JPEG's error of the colour. */
    static boolean hasColour(Bitmap bitmap, int colour) {
        // Only the centre pixel is read, and each channel must be within 11 of the target. For
        // example, a written rgb(30,210,128) that decodes as rgb(34,205,130) still matches.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(colour)) < 12 && Math.abs(Color.green(c) - Color.green(colour)) < 12
                && Math.abs(Color.blue(c) - Color.blue(colour)) < 12;
    }

    static android.view.View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper for 100 ms lets the list lay out and bind the
        // row. If the row is not bound, findViewHolderForAdapterPosition returns null and the next
        // line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The private constructor prevents instances; all members are static.
     */
    private LiteTestSupport() {
    }
}
