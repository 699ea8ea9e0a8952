/*
 * Gives the address field focus and then asks the browser to show the keyboard, so that typed
 * input lands in urlEdit.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Focuses the address field and shows the keyboard.
 */
public final class FocusRunnable implements Runnable {
    public final MainBrowser browser;
    @Override
    public final void run() {
        MainBrowser mainBrowser = browser;
        mainBrowser.urlEdit.requestFocus();
        mainBrowser.showKeyboard(browser);
    }

    public FocusRunnable(MainBrowser mainBrowser) {
        this.browser = mainBrowser;
    }
}
