package com.renlario.fast.web.browser;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.browser.ui.BookmarkPageListener;

import com.renlario.adblocker.web.browser.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Shows bookmarks and history as tabs over a ViewPager.
 */
public class BookmarkActivity extends AppCompatActivity {

    // Data
    public TabLayout tabLayout;
    public ViewPager viewPager;

    // Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        tabLayout = findViewById(R.id.tabLayout); //Attach a TabLayout and a ViewPager
        viewPager = findViewById(R.id.viewpage);
        viewPager.setAdapter(new BookmarkActivity.PageAdapter(getSupportFragmentManager()));
        // Tabs are rebuilt from the adapter here, so the titles below are set after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.new_accent_color2),Color.GREEN);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setText("Bookmarks");
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText("History");
        // The listener receives this activity to react to page changes.
        viewPager.addOnPageChangeListener(new BookmarkPageListener(this));
    }

    /**
     * Pages come straight from the fragment list. Position must be below fragments.size(), which
     * is also the page count.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;

        public PageAdapter(FragmentManager fm) {
            super(fm, 1);
            fragments = new ArrayList<Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
