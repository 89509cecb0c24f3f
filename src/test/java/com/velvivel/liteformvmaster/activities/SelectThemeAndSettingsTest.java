/*
 * Robolectric tests for the theme picker and settings screens. pickTheme starts
 * SelectThemeActivity, checks the grid has eight themes, clicks one row and checks the screen
 * finished with RESULT_OK. The theme test then reads the static style and lyric views that
 * PreviewActivity keeps. The settings test flips MyApp's capitals flag through its row and checks
 * the toggle icon.
 */
package com.velvivel.liteformvmaster.activities;

import static com.velvivel.liteformvmaster.activities.LiteTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lymaker.velvivel.R;
import com.velvivel.liteformvmaster.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeAndSettingsTest {

    private static Activity pickTheme(int position) {
        Activity activity = Robolectric.setupActivity(SelectThemeActivity.class);
        RecyclerView grid = activity.findViewById(R.id.rvTheme);
        assertEquals(8, grid.getAdapter().getItemCount());
        row(grid, position).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void themePickSetsStyleAndTextColours() {
        // The preview's lyric views, which the theme colours.
        PreviewActivity.primaryLyricText = new TextView(LiteTestSupport.app());
        PreviewActivity.secondaryLyricText = new TextView(LiteTestSupport.app());
        // A theme pick clears the pending ad flag that is set when the app starts.
        assertTrue(MyApp.getInstance().adPending);
        pickTheme(4);
        assertFalse(MyApp.getInstance().adPending);
        assertEquals(4, PreviewActivity.themeStyle);
        // Theme 4 sets the secondary lyric colour to black.
        assertEquals(Color.BLACK, PreviewActivity.secondaryLyricText.getCurrentTextColor());

        pickTheme(5);
        assertEquals(5, PreviewActivity.themeStyle);
        // Theme 5 sets the primary lyric colour to #000004.
        assertEquals(Color.parseColor("#000004"), PreviewActivity.primaryLyricText.getCurrentTextColor());
    }

    @Test
    public void settingsRowFlipsCapitals() {
        Activity activity = Robolectric.setupActivity(SettingsActivity.class);
        ImageView toggle = activity.findViewById(R.id.img_all_cap);
        // Capitals start on, so the icon starts as toggle1_on; each click on lay1 flips both the
        // flag and the icon.
        assertEquals(R.drawable.toggle1_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.lay1).performClick();
        assertFalse(MyApp.getInstance().isEnabled);
        assertEquals(R.drawable.toggle1_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.lay1).performClick();
        assertTrue(MyApp.getInstance().isEnabled);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
