/*
 * Runnable with an empty body that keeps no reference to the browser it is built with.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

public class LatePlaceholderTask implements Runnable {
    /**
     * Does nothing; the browser argument is accepted and ignored.
     */
    @Override
    public void run() {
    }

    public LatePlaceholderTask(MainBrowser browser) {
    }
}
