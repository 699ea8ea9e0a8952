/*
 * Screen with two swipeable tabs, bookmarks and history. Each tab is a ListPage that reads its
 * entries from the history database once, when its view is created. The pager adapter owns both
 * fragments, the tab layout takes its tabs from the adapter, and a page-change listener is
 * attached last. Tapping an entry hands its URL to MainBrowser and closes this screen.
 */
package com.renlario.fast.web.browser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.browser.model.HistoryItem;
import app.browser.model.UrlEntry;
import app.browser.ui.BookmarkPageListener;
import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.fragment.app.FragmentPagerAdapter;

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
        // setupWithViewPager builds the tabs from the adapter, so tabs 0 and 1 exist only after
        // this call; the requireNonNull calls below throw if the adapter held fewer than two
        // pages.
        viewPager.setAdapter(new BookmarkActivity.PageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Unselected tab text uses the accent colour, and the selected tab is green.
        tabLayout.setTabTextColors(getResources().getColor(R.color.new_accent_color2),Color.GREEN);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setText("Bookmarks");
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText("History");
        viewPager.addOnPageChangeListener(new BookmarkPageListener(this));
    }

    public class PageAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;

        public PageAdapter(FragmentManager fm) {
            // Only the visible fragment is moved to the resumed state; the other stays started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragments = new ArrayList<Fragment>();
            // This order fixes the tab positions: page 0 lists bookmarks (false), page 1 lists
            // history (true).
            fragments.add(ListPage.newInstance(false));
            fragments.add(ListPage.newInstance(true));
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

    /**
     * One page: the saved bookmarks (page 0) or the visited history (page 1), titles over URLs. A tap
     * opens the URL in the browser with the "hist" action, as the bookmark and history screens do.
     */
    public static class ListPage extends Fragment {
        /**
         * The flag goes into the arguments rather than a field, so it is still there when the
         * system recreates the fragment.
         */
        static ListPage newInstance(boolean history) {
            ListPage page = new ListPage();
            Bundle args = new Bundle();
            args.putBoolean("history", history);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // titles and urls are filled in the same order, so one list position indexes both;
            // each row shows the title with its URL on a second line.
            final List<String> titles = new ArrayList<>();
            final List<String> urls = new ArrayList<>();
            HistoryDao dao = new HistoryDao(requireContext());
            dao.open(false);
            if (requireArguments().getBoolean("history")) {
                for (HistoryItem item : dao.getRecords()) {
                    titles.add(item.title + "\n" + item.url);
                    urls.add(item.url);
                }
            } else {
                for (UrlEntry entry : dao.getBookmarks()) {
                    titles.add(entry.title + "\n" + entry.url);
                    urls.add(entry.url);
                }
            }
            // Closed once the rows are copied into the two lists, because the adapter only needs
            // the strings.
            dao.helper.close();
            ListView list = new ListView(requireContext());
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
            list.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(requireActivity(), MainBrowser.class);
                // The URL travels in EXTRA_TEXT with the "hist" action, and the hosting activity
                // finishes right after starting the browser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("hist");
                intent.putExtra(Intent.EXTRA_TEXT, urls.get(position));
                startActivity(intent);
                requireActivity().finish();
            });
            return list;
        }
    }

}
