/*
 * Runs once the browser's search-bar layout has been inflated in the background, and wires it into
 * MainBrowser. It stores the inflated views on the browser, fills the recent-items flow list,
 * builds a horizontal top-sites row from matching bookmarks, and prepares the URL field and its
 * suggestion list. MainBrowser.currentUrl decides whether the suggestions or the home content
 * show. The URL field's listeners are attached last, and browser.initialized becomes true only at
 * the very end.
 */
package app.browser.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lists.BookmarkFilterAdapter;
import app.browser.lists.RecentAdapter;
import app.browser.lists.TopSitesAdapter;
import app.browser.model.BookmarkEntry;
import app.browser.model.HistoryItem;
import app.browser.view.BrowserUtils;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.FLMFlowLayoutManager;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;
import java.util.Objects;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

public final class BrowserLayoutInitializer implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final MainBrowser browser;

    @Override
    public final void onInflateFinished(View view, int layoutId, ViewGroup parent) {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        browser.searchBarLayout = (LinearLayout) view.findViewById(R.id.rootView);
        browser.topSitesRecycler = (RecyclerView) view.findViewById(R.id.top_site_recycle);
        RecyclerView recentRecycler = (RecyclerView) view.findViewById(R.id.recent_recycle);
        browser.suggestionList = (ListView) view.findViewById(R.id.list_filter);
        browser.contentView = (LinearLayout) view.findViewById(R.id.content_view);
        AppCompatImageView deleteImage = (AppCompatImageView) view.findViewById(R.id.imageDelete);
        browser.deleteImage = deleteImage;
        // Taps on the delete image go to MainBrowser itself, which therefore implements
        // View.OnClickListener.
        deleteImage.setOnClickListener(browser);
        RecentAdapter recentAdapter = new RecentAdapter();
        browser.recentAdapter = recentAdapter;
        recentAdapter.items = browser.bookmarkItems;
        recentAdapter.notifyDataSetChanged();
        SharedPreferences preferences = BrowserUtils.preferences;
        // The negative spacing scales with screen density: at density 2.0 it is -(int) 30.0 = -30
        // pixels, and at 1.5 the cast truncates 22.5 so it is -22.
        int spacing = -(int) (browser.getResources().getDisplayMetrics().density * 15.0F);
        FLMFlowLayoutManager flowLayoutManager = new FLMFlowLayoutManager(1, 8388611, spacing, 0);
        recentRecycler.setLayoutManager(flowLayoutManager);
        recentRecycler.setAdapter(browser.recentAdapter);
        Context context = browser.getApplicationContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the top sites scroll sideways.
        layoutManager.setOrientation(0);
        browser.topSitesRecycler.setLayoutManager(layoutManager);
        context = browser.getApplicationContext();
        TopSitesAdapter topSites = new TopSitesAdapter(context);
        List bookmarks = browser.bookmarkList;

        // Only a fixed set of popular sites is shown in the top sites row
        for (int i = 0; i < bookmarks.size(); ++i) {
            BookmarkEntry entry = (BookmarkEntry) bookmarks.get(i);
            String url = entry.url;
            if (url.contains("google")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("twitter")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("amazon")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("facebook")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("cnn")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("instagram")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("gmail")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("youtube")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("yahoo")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            } else if (url.contains("wikipedia")) {
                ((List) topSites.sites).add(bookmarks.get(i));
            }
        }

        // The adapter is notified after the loop, once the whole row is filled.
        topSites.notifyDataSetChanged();
        browser.topSitesRecycler.setAdapter(topSites);
        // Taps on a top site go to a TopSiteBrowserListener bound to the browser.
        topSites.listener = new TopSiteBrowserListener(browser);
        RecentAdapter adapter = browser.recentAdapter;
        // The recent adapter gets the browser as its listener and its items are assigned again
        // from bookmarkItems before refreshing.
        adapter.listener = browser;
        adapter.items = browser.bookmarkItems;
        adapter.notifyDataSetChanged();
        // All setText calls here come before the text watcher is added below, so none of them
        // trigger UrlTextWatcher.
        browser.urlEdit.setText(MainBrowser.currentUrl);
        List<HistoryItem> historyItems = browser.tabItems;
        BookmarkFilterAdapter filterAdapter = new BookmarkFilterAdapter(browser, R.layout.filter_custom, historyItems);
        browser.bookmarkFilterAdapter = filterAdapter;
        browser.suggestionList.setAdapter(filterAdapter);
        browser.bookmarkFilterAdapter.notifyDataSetChanged();
        // A blank currentUrl shows the home content with the cancel text and an empty filter; any
        // other value shows the suggestion list filtered by that URL, with the clear button
        // instead of cancel and the home content hidden.
        if (MainBrowser.currentUrl.equals("")) {
            browser.suggestionList.setVisibility(8);
            browser.bookmarkFilterAdapter.filter.filter("");
            browser.clearTextButton.setVisibility(8);
            browser.cancelText.setVisibility(0);
            browser.contentView.setVisibility(0);
            browser.urlEdit.setText("");
        } else {
            browser.suggestionList.setVisibility(0);
            browser.urlEdit.setText(MainBrowser.currentUrl);
            browser.cancelText.setVisibility(8);
            browser.clearTextButton.setVisibility(0);
            browser.bookmarkFilterAdapter.filter.filter(MainBrowser.currentUrl);
            browser.contentView.setVisibility(8);
        }

        // The bookmark database is closed here, after the adapters above have been given the
        // browser's lists.
        browser.bookmarkStorage.db.close();
        browser.urlEdit.setText(MainBrowser.currentUrl);
        browser.urlEdit.addTextChangedListener(new UrlTextWatcher(browser));
        browser.urlEdit.setOnEditorActionListener(new UrlEditorActionListener(browser));
        browser.suggestionList.setOnItemClickListener(new FilterItemClickListener(browser));
        EditText urlEdit = browser.urlEdit;
        // The filter adapter reaches the URL field through a FilterTextSource wrapping it.
        browser.bookmarkFilterAdapter.listener = new FilterTextSource(urlEdit);
        browser.initialized = true;
    }

    public BrowserLayoutInitializer(MainBrowser browser) {
        this.browser = browser;
    }
}
