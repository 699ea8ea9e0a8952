/*
 * Forward button handler with two roles, tied to BackClickListener. When back has switched the tab
 * to its home view, hiding swipeContainer while the web view keeps its URL, a tap restores the
 * page and its toolbar. Otherwise a tap steps forward in history, or replays saved state once
 * after a restore. Either way, the button disables itself once no forward history is left.
 */
package app.browser.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import app.browser.adblock.menu.BrowserTab;

/**
 * Forward button. When the home content is showing and the tab has a URL, it brings the page back
 * instead of moving forward.
 */
public final class ForwardClickListener implements View.OnClickListener {
    public final MainBrowser browser;

    public ForwardClickListener(MainBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View v) {
        // Read once before any change, so the same URL drives the check, currentUrl and the shown
        // text.
        String url = browser.currentTab.customWebView.getUrl();
        if (browser.swipeContainer.getVisibility() == View.GONE && url != null) {
            browser.qrButton.setVisibility(View.GONE);
            browser.httpsIcon.setVisibility(View.GONE);
            browser.addStarButton.setVisibility(android.view.View.VISIBLE);
            browser.bookmarkRecycler.setVisibility(android.view.View.GONE);
            browser.applyNewWindowLayout();
            browser.spacer.setVisibility(android.view.View.GONE);
            browser.swipeContainer.setVisibility(android.view.View.VISIBLE);
            browser.currentTab.showWebView();
            browser.refreshButton.setVisibility(android.view.View.VISIBLE);
            browser.titleText.setVisibility(android.view.View.VISIBLE);
            // currentUrl is static, so it is shared across instances. It gets this page's URL back
            // after BackClickListener set it to empty.
            MainBrowser.currentUrl = url;
            browser.showUrlText(browser.titleText, url);
            browser.refreshButton.setImageResource(R.drawable.ic_refresh_white_24dp);
            // Back is enabled here only when both back and forward history exist.
            if (browser.currentTab.canGoBack() && browser.currentTab.canGoForward()) {
                browser.backButton.setEnabled(true);
                browser.backButton.clearColorFilter();
            }
        } else if (browser.currentTab.canGoForward()) {
            BrowserTab tab = browser.currentTab;
            // The first forward after a restore replays the saved tab state instead of stepping through
            // history. The flag is cleared first, so this happens only once.
            if (tab.restorePending) {
                tab.restorePending = false;
                tab.customWebView.saveTabAsync(tab.tabId);
            } else {
                tab.customWebView.goForward();
            }
        }
        // Runs on every click, so the button greys out as soon as no forward history is left.
        if (!browser.currentTab.canGoForward()) {
            browser.forwardButton.setEnabled(false);
            browser.forwardButton.setColorFilter(browser.getResources().getColor(R.color.disabled), PorterDuff.Mode.SRC_IN);
        }
    }
}
