/*
 * Robolectric tests for the main menu. Each test gets a menu that has already been created,
 * started and resumed by the field initializer. The test clicks its views and reads back what
 * Robolectric's shadows record: started intents, permission requests, dialogs and toasts.
 * clickAndNext is the shared step: it empties the queue of started activities, clicks one view and
 * returns the class name of whatever that click started. The three tests cover the normal path,
 * the path without a network where server-backed buttons only show a toast, and the path where
 * storage is denied and the dialog either asks again or finishes the menu.
 */
package com.velvivel.liteformvmaster.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.lymaker.velvivel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The two storage permissions in the order the menu must request them; assertArrayEquals
     * checks the order as well as the contents.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * BUTTONS and TARGETS are parallel arrays: the button at index i must start the activity named
     * at the same index of TARGETS, so reordering one array without the other breaks both loops.
     */
    static final int[] BUTTONS = {R.id.lymaker, R.id.gratingcard, R.id.photoframe, R.id.wishimage};
    static final String[] TARGETS = {"com.velvivel.liteformvmaster.activities.HomeActivity", "com.velvivel.photoframe.PhotoFrameListActivity1",
            "com.velvivel.photoframe.PhotoFrameListActivity", "com.velvivel.Wallpaper.WallpaperListActivity"};
    /**
     * The screen the my-creation button opens, but only after storage has been granted.
     */
    static final String FOLDERS = "com.velvivel.allfolder.FolderTab";

    /**
     * JUnit creates a new test instance for each test method, so every test starts with its own
     * freshly set-up menu.
     */
    MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Returns the class name of the activity the click started, or null when the click started
     * nothing, for example when it only showed a toast or asked for a permission.
     */
    String clickAndNext(int id) {
        while (shadowOf(menu).getNextStartedActivity() != null) ; // permission requests are started activities too
        menu.findViewById(id).performClick();
        android.content.Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuShowsTheBannerAsksForStorageAndOpensEachPart() {
        // Setup alone must have put exactly one view, the banner, into the ad container.
        assertEquals(1, ((LinearLayout) menu.findViewById(R.id.fbadview)).getChildCount());
        // The storage request is made during setup, before any button is clicked.
        PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);

        for (int i = 0; i < BUTTONS.length; i++)
            assertEquals(TARGETS[i], clickAndNext(BUTTONS[i]));
        // Granting through the application shadow makes later permission checks pass, so the
        // my-creation click opens FOLDERS straight away instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(FOLDERS, clickAndNext(R.id.ivBtnMyCreation));

        // Back opens an exit dialog rather than finishing; "no" closes it and keeps the menu,
        // while a second back followed by "yes" finishes it.
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void withoutNetworkTheServerPartsSaySoAndMyCreationStillOpens() {
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the menu treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : BUTTONS) {
            // Cleared on each pass so that the asserted toast comes from this button, not from the
            // previous iteration.
            ShadowToast.reset();
            assertNull(clickAndNext(button));
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        }
        // Going offline does not block my creation; only storage gates it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(FOLDERS, clickAndNext(R.id.ivBtnMyCreation));
    }

    @Test
    public void deniedStorageForMyCreationAsksAgainOrExits() {
        // With storage not granted, the click starts nothing and instead requests the permissions
        // with request code 12.
        assertNull(clickAndNext(R.id.ivBtnMyCreation));
        PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        // One result for each requested permission, matching the two entries in STORAGE.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // The result is delivered directly, just as the system would after the user denied both
        // permissions.
        menu.onRequestPermissionsResult(12, STORAGE, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the dismissal and the new
        // request are done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A different request object shows that the positive button asked again rather than
        // leaving the first request as the latest.
        assertNotSame(asked, shadowOf(menu).getLastRequestedPermission());
        assertEquals(12, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertFalse(menu.isFinishing());

        // A second denial shows the dialog again; this time its negative button finishes the menu.
        menu.onRequestPermissionsResult(12, STORAGE, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }
}
