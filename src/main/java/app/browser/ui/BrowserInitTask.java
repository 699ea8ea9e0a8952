/*
 * Starts the browser's first content. With saved history entries, it hands work to a one-off
 * background thread that posts back through a main-looper handler; otherwise it opens one tab
 * directly.
 */
package app.browser.ui;

import android.os.Handler;
import android.os.Looper;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserInitTask implements Runnable {
    public final MainBrowser browser;

    public BrowserInitTask(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        if (MainBrowser.historyEntries.size() > 0) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new BrowserUiPoster(browser, handler));
            // shutdown lets the single queued task finish and then releases the thread.
            service.shutdown();
        } else {
            browser.addTab(browser.pendingTabUrl); // null, or a URL handed over before the views were built
        }
    }
}
