/*
 * Supplies the viewer's pager with one page fragment per item of the list it was given, creating
 * each page fresh from that list. With a null list, the pager has no pages.
 */
package com.velvivel.Wallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    ArrayList<WallpaperItem> wallpapers;
    WallpaperItemFragment.FragmentCallback callback;
    boolean animationEnabled;

    public WallpaperPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<WallpaperItem> wallpapers, WallpaperItemFragment.FragmentCallback callback, boolean animationEnabled) {
        super(fragmentManager);
        this.context = context;
        this.wallpapers = wallpapers;
        this.callback = callback;
        this.animationEnabled = animationEnabled;
    }

    @Override
    public int getCount() {
        return (wallpapers == null) ? 0 : wallpapers.size();
    }

    @Override
    public Fragment getItem(int position) {
        return WallpaperItemFragment.newInstance(wallpapers.get(position), this.context, this.callback, position, this.animationEnabled);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page to its fragment by comparing the fragment's root view with the view the
        // pager holds.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page when the data set changes,
        // instead of keeping existing fragments.
        return POSITION_NONE;
    }
}
