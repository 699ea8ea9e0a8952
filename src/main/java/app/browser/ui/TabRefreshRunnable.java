package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Wraps the app bar refresh so it can be posted to a handler or run on the UI thread later.
 */
public class TabRefreshRunnable implements java.lang.Runnable {
    /**
     * The browser whose app bar is refreshed
     */
    public final MainBrowser browser;

    /**
     * Initialize
     * @param browser1 The browser object
     */
    public TabRefreshRunnable(MainBrowser browser1) {
        this.browser = browser1;
    }

    /**
     * Refreshes the state of the browser's app bar.
     */
    @Override
    public void run() {
        browser.appBar.setExpanded(true, true);
    }
}
