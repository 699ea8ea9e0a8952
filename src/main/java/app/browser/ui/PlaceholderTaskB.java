package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

public class PlaceholderTaskB implements Runnable {
    /**
     * Does nothing; the browser argument is accepted and ignored.
     */
    @Override
    public void run() {
    }

    public PlaceholderTaskB(MainBrowser browser) {
    }
}
