/*
 * Restores the saved tabs and then reopens the last one: the tab restorer is handed to the UI
 * thread, and restoreLastTab is posted to the given handler after it.
 */
package app.browser.ui;

import android.os.Handler;

import com.renlario.fast.web.browser.MainBrowser;

public final class BrowserUiPoster implements Runnable {
    public final MainBrowser browser;
    public final Handler handler;

    @Override
    public final void run() {
        MainBrowser browser = this.browser;
        Handler handler = this.handler;
        TabRestorer restorer = new TabRestorer(browser);
        // When run on the UI thread, runOnUiThread executes the restorer at once, so the tabs
        // exist before the posted restoreLastTab runs.
        browser.runOnUiThread(restorer);
        handler.post(() -> browser.restoreLastTab());
    }

    public BrowserUiPoster(MainBrowser browser, Handler handler) {
        this.browser = browser;
        this.handler = handler;
    }
}
