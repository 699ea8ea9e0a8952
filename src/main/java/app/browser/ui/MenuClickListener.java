/*
 * Click handler that opens the search engine menu anchored on the clicked view, handing it the
 * browser's search and HTTPS icons and its preferences.
 */
package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

import app.browser.adblock.menu.BrowserUtils;

public final class MenuClickListener implements View.OnClickListener {
    public final MainBrowser browser;

    public MenuClickListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View v) {
        BrowserUtils.showSearchEngineMenu(browser, v, browser.searchIcon,
                browser.httpsIcon, browser.prefs);
    }
}
