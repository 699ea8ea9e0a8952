/*
 * Keeps a MainBrowser in a public final field for use as a TopSitesAdapter TopSiteListener.
 */
package app.browser.ui;

import app.browser.lists.TopSitesAdapter.TopSiteListener;

import com.renlario.fast.web.browser.MainBrowser;

public final class TopSiteBrowserListener implements TopSiteListener
{
    public final MainBrowser browser;

    public TopSiteBrowserListener(MainBrowser browser)
    {
        this.browser = browser;
    }
}
