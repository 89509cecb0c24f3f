/*
 * Hosts a two-tab screen, Video then Image, whose pages come from TabPagerAdapter inside a
 * ViewPager. Swiping and tapping stay in step both ways: the page listener moves the tab
 * indicator, and this activity, as tab listener, moves the pager. A banner view from AdManager2 is
 * added to the adview container at the end of onCreate.
 */
package com.velvivel.allfolder;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvivel.AdManager2;
import com.lymaker.velvivel.R;

public class FolderTab extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    TabLayout tabLayout;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_folder);
        // Fullscreen hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout rltop = findViewById(R.id.top);
        viewPager = findViewById(R.id.simpleViewPager);
        tabLayout = findViewById(R.id.simpleTabLayout);
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Video");
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText("Image");
        tabLayout.addTab(secondTab);

        // The page count comes from getTabCount, so both tabs must be added before the adapter is
        // built; here that gives 2.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
        backButton = findViewById(R.id.back);
        // Routes the back icon through onBackPressed so it behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout ln_adview = findViewById(R.id.adview);
        View adView = AdManager2.getInstance().getBannerView(this);
        ln_adview.addView(adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is passed straight through as the page index, so tab order must match
        // the adapter's page order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
