/*
 * Home tile callback object that carries a MainBrowser reference and declares no methods of its
 * own.
 */
package app.browser.ui;

import app.browser.lists.HomeTileAdapter.HomeCallback;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * Home tile callback that only holds the browser it reports to.
 */
public class BrowserRefHolder implements HomeCallback
{
    public final MainBrowser browser;

    public BrowserRefHolder(MainBrowser browser)
    {
        this.browser = browser;
    }
}
