package com.velvivel.allfolder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of FolderTab, one per tab: the saved videos at tab 0, the saved images at tab 1.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the images page. A tabCount above 2 repeats it.
        if (position == 0) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
            return new VideoFragment();
        }
        return new PhotoCreationFragment();
    }
}
