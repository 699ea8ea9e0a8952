/*
 * On click, dismisses the owning popup, reads the recently closed entries from the browser's
 * bookmarkStorage and shows them in a dropdown list anchored to the tab fragment's clear-all view,
 * or a toast when there are none. The list is reversed after reading, so the newest entry comes
 * first. Item clicks go back to the browser's onWindowItemClick with that same reversed list.
 */
package app.browser.ui;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Collections;
import java.util.List;

import app.browser.lists.ClosedTabsAdapter;
import app.browser.view.BrowserUtils;

public class ClosedTabsClickListener implements View.OnClickListener {
    /**
     * The browser
     */
    public final MainBrowser browser;

    /**
     * The window
     */
    public final PopupWindow window;

    /**
     * Initialize
     */
    public ClosedTabsClickListener(MainBrowser browser1, PopupWindow window1) {
        this.browser = browser1;
        this.window = window1;
    }

    /**
     * Invoked when a view is clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The menu popup is closed first, so the toast or the list popup doesn't open on top of
        // it.
        window.dismiss();
        // The read happens between opening the storage and closing its helper, so the list is held
        // in memory while the popup shows.
        browser.bookmarkStorage.open(true);
        List historyItems = browser.bookmarkStorage.getRecentlyClosed();
        browser.bookmarkStorage.helper.close();
        // most recently closed first
        Collections.reverse(historyItems);
        // An empty list gets a toast instead of an empty dropdown.
        if (historyItems.size() == 0) {
            Toast.makeText(browser, "No closed tabs", Toast.LENGTH_SHORT).show();
        } else {
            final ListPopupWindow popupWindow = new ListPopupWindow(browser);
            BaseAdapter listAdapter = new ClosedTabsAdapter(historyItems, browser);
            // The same reversed list is passed along, so the clicked position indexes straight
            // into it.
            popupWindow.setOnItemClickListener((adapterView, view, position, id) -> browser.onWindowItemClick(popupWindow, historyItems, adapterView, view, position, id));
            popupWindow.setBackgroundDrawable(browser.getDrawable(R.drawable.crop_bag));
            // Offsets and width are given in dp, passed through BrowserUtils.dpToPx, then
            // truncated to int by the cast.
            popupWindow.setVerticalOffset((int) BrowserUtils.dpToPx(browser.getApplicationContext(), 50));
            popupWindow.setHorizontalOffset((int) BrowserUtils.dpToPx(browser.getApplicationContext(), -180));
            // The popup hangs below the tab fragment's clear-all view, shifted by the offsets
            // above.
            popupWindow.setAnchorView(browser.tabFragment.clearAllView);
            popupWindow.setModal(true);
            popupWindow.setWidth((int) BrowserUtils.dpToPx(browser.getApplicationContext(), 230));
            popupWindow.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            // show the listview as dropdown
            popupWindow.show();
        }
    }
}
