/*
 * Reads the saved lists from a HistoryDao into MainBrowser fields, one of them static. It then
 * posts MainSetupRunnable, so that setup step runs only after all four reads are done.
 */
package app.browser.ui;

import android.os.Handler;

import app.history.HistoryDao;

import com.renlario.fast.web.browser.MainBrowser;

public final class AppInitRunnable implements Runnable
{
    public final MainBrowser browser;
    public final Handler handler;

    public AppInitRunnable(MainBrowser browser, Handler handler)
    {
        this.browser = browser;
        this.handler = handler;
    }

    /**
     * Load the stored data, then continue the setup on the handler.
     */
    @Override
    public final void run() {
        MainBrowser browser = this.browser;
        Handler handler = this.handler;
        browser.bookmarkStorage = new HistoryDao(browser.getApplicationContext());
        browser.bookmarkStorage.open(true);
        MainBrowser.historyEntries = browser.bookmarkStorage.getSavedTabIds();
        browser.bookmarkList = browser.bookmarkStorage.getBooks();
        browser.tabItems = browser.bookmarkStorage.getRecords();
        browser.bookmarkItems = browser.bookmarkStorage.getRecents();
        // Only the helper is closed; the storage object stays on the browser in bookmarkStorage.
        browser.bookmarkStorage.helper.close();
        // The continuation runs on the handler's thread, whatever thread run itself was called on.
        handler.post(new MainSetupRunnable(browser));
    }

}
