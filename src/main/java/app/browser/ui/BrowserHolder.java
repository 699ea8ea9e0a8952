/*
 * Holds a MainBrowser reference for an AppBarStateListener subclass that adds no behavior of its
 * own.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.adblock.menu.AppBarStateListener;

public class BrowserHolder extends AppBarStateListener {
    public final MainBrowser browser;

    public BrowserHolder(MainBrowser browser) {
        this.browser = browser;
    }
}
