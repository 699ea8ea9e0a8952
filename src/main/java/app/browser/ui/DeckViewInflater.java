/*
 * Finishes the tab manager screen of DeckViewActivity once its layout has been inflated off the
 * main thread. It moves the inflated tab strip into the activity's container, gives the activity's
 * view pager a TabPagerAdapter and binds a TabLayout to that pager. It then stores the header
 * views on the activity and routes all their clicks to the activity, which acts as the one click
 * handler. These activity fields are filled only when this callback runs, so code that reads them
 * must run after it.
 */
package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.NoSwipeViewPager;
import com.renlario.fast.web.browser.DeckViewActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.browser.lists.TabPagerAdapter;

public final class DeckViewInflater implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final DeckViewActivity activity;
    @Override
    public final void onInflateFinished(
            View view, int n, ViewGroup viewGroup) {

        DeckViewActivity deckActivity =
                activity;
        Objects.requireNonNull(deckActivity);
        LinearLayout linearLayout = view.findViewById(R.id.tab_for);
        // After this addView, deckActivity.findViewById also searches the inflated tab_for layout.
        deckActivity.tabManagerContainer.addView(linearLayout);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(
                deckActivity.getSupportFragmentManager());
        deckActivity.tabPager =
                (NoSwipeViewPager) deckActivity.findViewById(R.id.viewPager);
        deckActivity.tabPager =
                (NoSwipeViewPager) deckActivity.findViewById(R.id.viewPager);
        deckActivity.tabPager.setAdapter(tabPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        // setupWithViewPager builds the tabs from the adapter's pages. The adapter must report at
        // least two pages, or getTabAt(1) below returns null.
        tabLayout.setupWithViewPager(deckActivity.tabPager);
        tabLayout.setBackgroundColor(
                deckActivity.getResources().getColor(R.color.tab_bg));
        tabLayout.setTabTextColors(deckActivity.getResources().getColor(R.color.white_color),
                deckActivity.getResources().getColor(R.color.white_color));
        // These labels replace any page titles the adapter supplied.
        tabLayout.getTabAt(0).setText("Normal");
        tabLayout.getTabAt(1).setText("Private");
        deckActivity.homeButton =
                view.findViewById(R.id.addTab);
        deckActivity.newTabButton =
                view.findViewById(R.id.clear_al);
        deckActivity.menuButton =
                view.findViewById(R.id.cancelTab);
        deckActivity.closeButton =
                view.findViewById(R.id.incognito_mode);
        LinearLayout linearLayout2 = view.findViewById(R.id.b_nav);
        AppCompatImageView appCompatImageView = view.findViewById(R.id.more);
        // Every listener here is deckActivity, so its onClick must tell the views apart by id.
        appCompatImageView.setOnClickListener(deckActivity);
        linearLayout2.setOnClickListener(deckActivity);
        deckActivity.homeButton.setOnClickListener(deckActivity);
        deckActivity.newTabButton.setOnClickListener(deckActivity);
        deckActivity.closeButton.setOnClickListener(deckActivity);
        deckActivity.menuButton.setOnClickListener(deckActivity);
        // The status bar takes the same tab_bg color as the tab strip.
        deckActivity.getWindow().setStatusBarColor(
                deckActivity.getResources().getColor(R.color.tab_bg));
    }

    public DeckViewInflater(DeckViewActivity deckActivity) {
        this.activity = deckActivity;
    }
}
