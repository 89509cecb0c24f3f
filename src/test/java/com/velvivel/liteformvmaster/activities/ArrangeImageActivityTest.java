/*
 * Drives the arrange screen end to end under native graphics, using sixteen solid-colour JPEGs in
 * the shared temp folder. Each picture n has a small 60x40 "zim" copy and a 300x200 "original".
 * The test checks that the first row draws its photo, then uses synthetic touches to long-press
 * and drag that row past the second. It crops the new first entry through the uCrop activity and
 * feeds the crop result back. Finally it checks that done writes d1 to d8 in the new order and
 * opens the lyrics screen.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.TestSupport.waitFor;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.hasColour;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.row;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.tempFolder;
import static com.velvivel.liteformvmaster.activities.LiteTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangeImageActivityTest {

    /**
     * Sends one touch at the list's vertical middle and horizontal position x. Every event of one
     * gesture must share the same downTime to be read as a single gesture. The event is recycled
     * once it has been dispatched.
     */
    private static void touch(RecyclerView list, int action, long downTime, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, list.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragCropAndDoneWriteTheArrangedPictures() throws Exception {
        // Sized 9 so that colours can be indexed by picture number 1 to 8; index 0 stays unused.
        int[] colours = new int[9];
        for (int n = 1; n <= 8; n++) {
            // For example, n=1 gives rgb(30,210,128) and n=8 gives rgb(240,0,128). Neighbours
            // differ by 30 in red and green, well beyond hasColour's tolerance of under 12.
            colours[n] = Color.rgb(n * 30, 240 - n * 30, 128);
            writePicture(new File(tempFolder(), "zim" + n + ".jpg"), colours[n], 60, 40);
            // The original is 300x200, so a square crop of it comes out 200x200, as the checks
            // after the crop expect.
            writePicture(new File(tempFolder(), "original" + n + ".jpg"), colours[n], 300, 200);
        }
        ArrangeImageActivity activity = Robolectric.setupActivity(ArrangeImageActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvArrange);
        View first = row(list, 0);
        // The page shows its photo, not the card behind it.
        ImageView photo = first.findViewById(R.id.imageView);
        // The photo is loaded asynchronously, so drawing the row before it arrives would show only
        // the card.
        waitFor(() -> photo.getDrawable() != null);
        Bitmap page = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(page));
        assertTrue(hasColour(page, colours[1]));

        // Long-press the first picture and drag it past the second.
        long down = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, down, x);
        // Idling one second lets the long-press timeout pass, so the drag has started before any
        // move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No idling while dragging: held at the list's edge, the drag scrolls it frame after frame.
        for (int step = 1; step <= 12; step++) {
            // Each step moves a tenth of the row's width. After twelve steps the touch is 1.2
            // widths right of the first row's centre, past the second row.
            touch(list, MotionEvent.ACTION_MOVE, down, x + step * first.getWidth() / 10f);
        }
        touch(list, MotionEvent.ACTION_UP, down, x + 1.2f * first.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Crop what is now first (zim2) from original2: square, since the layout is square.
        row(list, 0).findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // 69 is the request code the activity starts the crop with.
        assertEquals(69, crop.requestCode);
        // The cropper is only created, and its result code and intent are handed back to the
        // arrange activity through receiveResult.
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // This decodes only the dimensions, not the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(tempFolder(), "zim2.jpg").getPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);

        activity.findViewById(R.id.done).performClick();
        // The drag swapped the first two pictures, so d1 must carry picture 2's colour and d2
        // picture 1's.
        int[] order = {2, 1, 3, 4, 5, 6, 7, 8};
        for (int i = 0; i < 8; i++) {
            assertTrue("d" + (i + 1), hasColour(new File(tempFolder(), "d" + (i + 1) + ".jpg"), colours[order[i]]));
        }
        assertEquals(LyricsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
