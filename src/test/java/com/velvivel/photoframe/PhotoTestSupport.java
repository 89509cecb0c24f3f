/*
 * Helpers shared by the photo tests: a loopback MockWebServer that hands each request to a
 * function, solid-colour bitmaps, and PNGs as buffers or files. A fake MediaStore provider returns
 * the static rows a test sets and records the sort order it was asked for. These static fields
 * keep their values between tests unless a test sets them again.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.*;
import okio.Buffer;

/** Pictures made by the tests, a MediaStore that lists them, and waiting on the main looper. */
class PhotoTestSupport {

    /** A web server on loopback answering each request with what answer gives. */
    static MockWebServer serve(java.util.function.Function<RecordedRequest, MockResponse> answer) throws Exception {
        // Every request goes to answer, so one lambda controls all responses and can record what
        // was asked.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return answer.apply(request); }
        });
        // Port 0 picks a free port; server.url() reports the address actually bound.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        return server;
    }

    /**
     * A w x h ARGB_8888 bitmap filled with one colour.
     */
    static Bitmap bitmap(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Always a 40x60 PNG. The quality value is ignored, since PNG is lossless.
     */
    static Buffer png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap(40, 60, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    /**
     * Creates the parent dirs, overwrites any existing file, and returns the same File so callers
     * can chain getPath().
     */
    static File pngFile(File file, int w, int h, int color) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(w, h, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The device's images: {path, bucket} rows, answered in the given order (newest first). */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * Each row is {path, bucket name}, and the bucket may be null. The default answers an
         * empty cursor.
         */
        static String[][] rows = {};
        static String sortOrder;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Keeps the sort argument for tests to check. The projection and selection are
            // ignored: the cursor always has both columns and every row, in array order.
            sortOrder = sort;
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returns true so the provider can serve queries. The write operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
