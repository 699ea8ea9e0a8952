package app.browser.ui;

import android.util.Log;

import app.browser.adblock.menu.BrowserTab;
import app.browser.model.IndexHolder;
import app.util.CommonUtils;

import com.renlario.fast.web.browser.App;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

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
                // Each new tab takes its URL from the history entry at the tab's position in
                // App.primaryList. If the tab is not in that list, its URL is left as it was.
                int index = App.primaryList.indexOf(tab);
                if (index != -1) {
                    IndexHolder entry = MainBrowser.historyEntries.get(index);
                    tab.url = entry.index;
                }

                StringBuilder message = CommonUtils.newBuilder("id = ").append(tab.url).append(" index = ").append(index);
                u.a.a.a(message.toString());
                // The tab's restored flag records whether loadSaved succeeded for that URL.
                tab.restored = tab.webView.loadSaved(tab.url);
                if (tab.restored) {
                    u.a.a.a("YES");
                }

                Log.d("MainBrowser", "Restored");
            }
        }

    }

    public TabRestorer(MainBrowser browser) {
        this.browser = browser;
    }
}
