/*
 * Tests the frame editor end to end. The @Before setup serves a 40x60 PNG for every request,
 * refills the static frame and card lists, and sets the title, frame URL and gallery photo that
 * the editor reads when it is built. The tests then use the card picker, text, font, colour and
 * alpha tools, drag and pinch gestures, and Done, which renders the result into Utils.finalBitmap
 * and opens the share screen. A separate test covers the camera: permission request 601, capture
 * request 701 with a file-provider output URI, and the back confirmation.
 */
package com.velvivel.photoframe;

import static org.junit.Assert.*;
import static com.velvivel.TestSupport.*;
import static com.velvivel.photoframe.PhotoTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.Wallpaper.Utils;
import com.velvivel.Wallpaper.WallpaperItem;
import com.velvivel.photoframe.Touch.TouchTitle;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import okhttp3.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** The frame editor: frame over photo, frame picker, text, font, colour, gestures, camera, done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Kept in this order because the permission results below are replayed against it.
     */
    static final String[] CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    MockWebServer server;
    PhotoFrameEditActivity editor;

    @Before
    public void open() throws Exception {
        // Every path gets the same 40x60 PNG, so the frame is 40:60 portrait, which the aspect
        // check after Done relies on.
        server = serve(request -> new MockResponse().setBody(png(0xFF3F51B5)));
        // These lists are static and outlive a test, so they are cleared before refilling.
        PhotoFrameListActivity.wallpapers.clear();
        PhotoFrameListActivity.wallpapers.add(item("/frame.png"));
        PhotoFrameListActivity1.wallpapers.clear();
        PhotoFrameListActivity1.wallpapers.add(item("/card1.png"));
        PhotoFrameListActivity1.wallpapers.add(item("/card2.png"));
        TouchTitle.title = "Greeting Card";
        // The editor starts on card1. The picker test expects it to change to card2.
        Utils.frameImage = server.url("/card1.png").toString();
        // A 60x40 green photo. Its shape differs from the frame's, so the output size can only
        // come from the frame.
        Utils.galleryBitmap = bitmap(60, 40, 0xFF00AA00);
        editor = Robolectric.buildActivity(PhotoFrameEditActivity.class).setup().get();
    }

    @After public void stop() throws Exception { server.shutdown(); }

    WallpaperItem item(String path) {
        WallpaperItem item = new WallpaperItem();
        item.setImageUrl(server.url(path).toString());
        return item;
    }

    View view(int id) { return editor.findViewById(id); }

    /**
     * Builds a MotionEvent from x,y pairs, one pointer per pair with ids 0..n-1; an odd last value
     * is ignored. touch(ACTION_MOVE, 0, 0, 100, 0) gives two pointers at (0,0) and (100,0). The
     * trailing obtain arguments set meta, buttons, unit precision, device, edge flags, source and
     * flags to neutral values.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aCardIsDecoratedAndHandedToTheShareScreen() throws Exception {
        TextView name = (TextView) view(R.id.tvName);
        assertEquals("Greeting Card", ((TextView) view(R.id.tital)).getText().toString());
        assertTrue(((ImageView) view(R.id.ivGallery)).getDrawable() instanceof BitmapDrawable);
        waitFor(() -> ((ImageView) view(R.id.ivMain)).getDrawable() != null);
        // Advances the fake clock so that delayed posts run before the layout is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the editor sizes itself to the frame

        // The picker lists the two entries of PhotoFrameListActivity1. Tapping the second sets
        // frameImage to card2 and hides the picker panel.
        view(R.id.llCake).performClick();
        RecyclerView cards = (RecyclerView) view(R.id.recyclerCake);
        waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.cardMain).performClick();
        assertEquals(server.url("/card2.png").toString(), Utils.frameImage);
        assertEquals(View.GONE, view(R.id.llAddCake).getVisibility());

        // With no text yet, the font tool shows a toast and its panel stays hidden.
        view(R.id.llFont).performClick();
        assertEquals("Please Add Text...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.rlAddFont).getVisibility());
        view(R.id.llText).performClick();
        ((EditText) view(R.id.etName)).setText("Happy Birthday");
        view(R.id.ivDone).performClick();
        assertEquals("Happy Birthday", name.getText().toString());

        view(R.id.llFont).performClick();
        RecyclerView fonts = (RecyclerView) view(R.id.recyclerFont);
        waitFor(() -> fonts.getChildCount() > 0);
        // The font adapter is expected to hold 30 fonts. Tapping the first must give the text a
        // different Typeface object.
        assertEquals(30, fonts.getAdapter().getItemCount());
        Typeface before = name.getTypeface();
        fonts.getChildAt(0).findViewById(R.id.tvFont).performClick();
        assertNotSame(before, name.getTypeface());

        view(R.id.llColorStyle).performClick();
        RecyclerView swatches = (RecyclerView) view(R.id.circlerecyclerView);
        waitFor(() -> swatches.getChildCount() > 2);
        // Neighbouring swatches must have different colours, so the colour check below can tell
        // which one was applied.
        assertNotEquals(((android.graphics.drawable.GradientDrawable) swatches.getChildAt(1).findViewById(R.id.image1).getBackground()).getColor(),
                ((android.graphics.drawable.GradientDrawable) swatches.getChildAt(2).findViewById(R.id.image1).getBackground()).getColor());
        swatches.getChildAt(2).findViewById(R.id.image1).performClick();
        // Swatch position 2 applies Utils.colors[2].
        assertEquals(Utils.colors[2], name.getCurrentTextColor());
        ((SeekBar) view(R.id.seekFont)).setProgress(51);
        assertEquals(0.2f, name.getAlpha(), 0.01f);

        // Dragging from (10,10) to (40,30) must move the text by the same (30,20).
        name.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        name.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30f, name.getTranslationX(), 0.5f);
        assertEquals(20f, name.getTranslationY(), 0.5f);
        View photo = view(R.id.ivGallery);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The second pointer's index, 1, is packed into the action's pointer-index bits. The
        // pointers start 50 apart, and the move below spreads them to 100, so the expected scale
        // is 100/50 = 2.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 50, 0));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));
        assertEquals(2f, photo.getScaleX(), 0.01f);

        // Done renders rlImage at its laid-out size. The output keeps the frame's 40:60 shape,
        // ivMain is sized to match, the share screen starts, and the editor finishes.
        view(R.id.rlDone).performClick();
        assertEquals(view(R.id.rlImage).getWidth(), Utils.finalBitmap.getWidth());
        assertEquals(view(R.id.rlImage).getHeight(), Utils.finalBitmap.getHeight());
        assertEquals(40f / 60, (float) Utils.finalBitmap.getWidth() / Utils.finalBitmap.getHeight(), 0.02f);
        assertEquals(Utils.finalBitmap.getWidth(), view(R.id.ivMain).getWidth());
        assertEquals(Utils.finalBitmap.getHeight(), view(R.id.ivMain).getHeight());
        assertEquals(ShareActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aToolPictureKeepsItsWordAfterATap() throws Exception {
        // bar is the tool's parent. The pixel offsets below add tool and icon positions, which
        // assumes the icon is a direct child of the tool.
        View tool = view(R.id.llText), icon = view(R.id.ivText), bar = (View) tool.getParent();
        tool.performClick();
        waitFor(() -> icon.getWidth() > 0);
        // Draws the whole bar into a transparent bitmap of its own size so that real pixels can be
        // read.
        Bitmap shot = bitmap(bar.getWidth(), bar.getHeight(), 0);
        bar.draw(new Canvas(shot));
        // Along the middle of the picture: the white shape shows, and so does the word cut out of it.
        Set<Integer> row = new HashSet<>();
        // Samples the middle 60% of the icon's width along its vertical centre, in bar
        // coordinates.
        for (int x = icon.getWidth() / 5; x < icon.getWidth() * 4 / 5; x++) {
            row.add(shot.getPixel(tool.getLeft() + icon.getLeft() + x, tool.getTop() + icon.getTop() + icon.getHeight() / 2));
        }
        // White must be present, and at least one other colour must remain after removing it.
        assertTrue(row.remove(0xFFFFFFFF));
        assertFalse(row.isEmpty());
    }

    @Test
    public void theCameraWaitsForPermissionAndItsPhotoReplacesThePicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freshFileProvider();
        view(R.id.llCamera).performClick();
        // The camera tool first asks for the permissions with code 601.
        assertEquals(601, shadowOf(editor).getLastRequestedPermission().requestCode);
        // Cleared so the check below sees only what the permission result starts.
        shadowOf(editor).clearNextStartedActivities();
        // When all three are denied, no capture is started.
        editor.onRequestPermissionsResult(601, CAMERA, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        shadowOf(editor.getApplication()).grantPermissions(CAMERA);
        // 0 is PERMISSION_GRANTED. With the grant in place, the capture starts with code 701.
        editor.onRequestPermissionsResult(601, CAMERA, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(701, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI comes from the app's file provider.
        assertEquals("com.lymaker.velvivel.provider", output.getAuthority());
        // Writes a 24x18 photo where the editor told the camera to save, then returns RESULT_OK.
        // The shown picture must now be 24 wide.
        pngFile(new File(editor.imagePath), 24, 18, 0xFFFF0000);
        shadowOf(editor).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(24, ((BitmapDrawable) ((ImageView) view(R.id.ivGallery)).getDrawable()).getBitmap().getWidth());

        // Back shows a confirmation dialog. Its positive button finishes the editor after the
        // looper runs.
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
