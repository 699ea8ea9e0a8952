/*
 * A Runnable that ignores the browser given to it and does nothing when run.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

public class PlaceholderTask implements Runnable {
    public PlaceholderTask(MainBrowser browser) {
    }

    @Override
    public void run() {
    }
}
