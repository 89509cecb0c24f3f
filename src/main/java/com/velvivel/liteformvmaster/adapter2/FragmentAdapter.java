/*
 * Pager adapter that copies the category names and builds one page per name. Each page is a new
 * SongListFragment whose arguments carry that page's name under the key category.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvivel.liteformvmaster.songlist.SongListFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<String> categories = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm, ArrayList<String> categories) {
        super(fm);
        this.categories.clear();
        this.categories.addAll(categories);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built each time the pager asks. FragmentPagerAdapter reuses fragments
        // it has already added, so this runs only for pages not yet created.
        Fragment fragment = new SongListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", categories.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }
}
