/*
 * Tests the home screen's portrait and square buttons with storage already granted and without it.
 * With the grant, portrait sets MyApp's isCardLayout to true, opens ImageSelect with the "pot"
 * extra and finishes the screen. Square sets the flag to false and opens ImageSelect with "sqr".
 * Without the grant, a click requests permissions with code 12, and the test calls the result
 * callback directly with granted or denied codes. A denial shows a dialog whose negative button
 * finishes the screen.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.liteformvmaster.activities.LiteTestSupport.grantStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** ImageSelect opened with the shape's extra, "sqr" or "pot". */
    private static void assertOpenedImageSelect(Activity home, String shape) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra(shape));
    }

    /** The request code 12 for storage, and no screen opened yet. */
    private static String[] askedForStorage(Activity home) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        // Robolectric also records the permission request as a started activity. Consuming it here
        // leaves the screen opened after the grant as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        return request.requestedPermissions;
    }

    @Test
    public void shapeButtonsSetTheLayoutAndOpenImageSelection() {
        // Granting before setup lets the button click go straight to ImageSelect without asking.
        grantStorage();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.ivBtnPortraitVideo).performClick();
        assertTrue(MyApp.getInstance().isCardLayout);
        assertOpenedImageSelect(home, "pot");
        assertTrue(home.isFinishing());

        // A fresh activity is needed each time because the previous one is finishing.
        home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.ivBtnSquareVideo).performClick();
        assertFalse(MyApp.getInstance().isCardLayout);
        assertOpenedImageSelect(home, "sqr");

        home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.back).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutStorageItAsksThenOpensOnGrantOrOffersExitOnDenial() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.ivBtnPortraitVideo).performClick();
        String[] asked = askedForStorage(home);
        // 0 is PackageManager.PERMISSION_GRANTED, given here for both requested permissions.
        home.onRequestPermissionsResult(12, asked, new int[]{0, 0});
        assertTrue(MyApp.getInstance().isCardLayout);
        assertOpenedImageSelect(home, "pot");

        home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.ivBtnSquareVideo).performClick();
        home.onRequestPermissionsResult(12, askedForStorage(home), new int[]{0, 0});
        assertFalse(MyApp.getInstance().isCardLayout);
        assertOpenedImageSelect(home, "sqr");

        // -1 is PERMISSION_DENIED. The permissions from the first request are reused and delivered
        // to the second activity.
        home.onRequestPermissionsResult(12, asked, new int[]{-1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the posted work from the button click, which finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
