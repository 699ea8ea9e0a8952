package app.browser.ui;

import android.util.Log;

import app.browser.adblock.menu.BrowserTab;
import app.browser.model.IndexHolder;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import timber.Timber;

public final class TabRestorer implements Runnable {
    public final MainBrowser browser;

    @Override
    public final void run() {
        MainBrowser browser = this.browser;
        Objects.requireNonNull(browser);
        if (MainBrowser.historyEntries.size() > 0) {
            // Adds one tab per history entry, so the number of new tabs equals
            // historyEntries.size(). An empty list adds none.
            for (IndexHolder curEntry : MainBrowser.historyEntries) {
                browser.addNewTab(null);

                BrowserTab tab = browser.currentTab;
                Objects.requireNonNull(tab);
                // Each new tab takes its id from the history entry at the tab's position in
                // App.tabs. If the tab is not in that list, its id is left as it was.
                int index = App.tabs.indexOf(tab);
                if (index != -1) {
                    IndexHolder entry = MainBrowser.historyEntries.get(index);
                    tab.tabId = entry.index;
                }

                StringBuilder message = CommonUtils.newBuilder("id = ").append(tab.tabId).append(" index = ").append(index);
                Timber.d(message.toString());
                // The tab's restored flag records whether a saved state exists for its id; saveTabAsync loads it.
                tab.restored = tab.customWebView.hasSavedTab(tab.tabId);
                if (tab.restored) {
                    tab.customWebView.saveTabAsync(tab.tabId);
                    Timber.d("YES");
                }

                Log.d("MainBrowser", "Restored");
            }
        }

    }

    public TabRestorer(MainBrowser browser) {
        this.browser = browser;
    }
}
