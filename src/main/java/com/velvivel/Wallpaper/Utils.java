package com.velvivel.Wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * What the frame screens hand on to each other (the photo, the frame, the finished picture), the
 * text colours the editor offers, and the folder the camera writes its photos to.
 */
public class Utils {
    public static int[] colors = {Color.WHITE, Color.BLACK, Color.RED, 0xFF800000, Color.YELLOW, 0xFF808000,
            0xFF00FF00, 0xFF008000, Color.CYAN, 0xFF008080, Color.BLUE, 0xFF000080, Color.MAGENTA,
            0xFF800080, 0xFFFFA500, 0xFFC0C0C0, Color.GRAY};
    public static Bitmap galleryBitmap;
    public static String frameImage;
    public static Bitmap finalBitmap;
    /** Ends with a separator: file names are appended to it. */
    public static String imageDir = cameraDir();

    private static String cameraDir() {
        // Built from the storage root at call time. A trailing separator is added so names can be
        // appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void prepareImageDir() {
        // Recomputed here so the path follows the current storage root.
        imageDir = cameraDir();
        new File(imageDir).mkdirs();
    }

    /** Decodes a picture file, scaled down by powers of two to at most 2048 pixels a side. */
    public static Bitmap decodeBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that is not a readable picture leaves the size at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read the picture " + path);
        }
        options.inSampleSize = 1;
        // For example, 5000x3000 needs 5000/2=2500, still above 2048, then 5000/4=1250, so the
        // sample size is 4 and the result is about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot read the picture " + path);
        }
        return bitmap;
    }
}
