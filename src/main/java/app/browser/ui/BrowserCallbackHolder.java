/*
 * Keeps a MainBrowser reference as a QuickOptionsPopup listener; it declares nothing beyond its
 * constructor.
 */
package app.browser.ui;

import app.browser.popup.QuickOptionsPopup;

import com.renlario.fast.web.browser.MainBrowser;

public final class BrowserCallbackHolder implements QuickOptionsPopup.QuickOptionsListener {
    public final MainBrowser browser;

    public BrowserCallbackHolder(MainBrowser browser) {
        this.browser = browser;
    }
}
