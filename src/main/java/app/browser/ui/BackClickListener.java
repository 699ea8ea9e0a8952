/*
 * Back button handler that moves the current tab from its page to the home screen. A tap on a
 * loading tab only stops the load. A tap on an idle tab shows the tab's home view and rearranges
 * the browser chrome into the home layout. It reads and writes MainBrowser fields directly, and
 * the state it leaves behind is what ForwardClickListener checks to bring the page back.
 */
package app.browser.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import app.download.ui.ViewAnimations;

public final class BackClickListener implements View.OnClickListener {
    public final MainBrowser browser;
    public final View rootView;

    @Override
    public final void onClick(View view) {
        View rootView = this.rootView;
        MainBrowser browser = this.browser;
        // While the tab is busy, the load is only cancelled and the bar is left as it is.
        if (browser.currentTab.customWebView.isLoading()) {
            browser.currentTab.customWebView.stopLoading();
        } else {
            browser.currentTab.customWebView.stopLoading();
            browser.currentTab.showHome();
            // Forward is enabled only while the web view still reports a URL, and is greyed out
            // otherwise.
            if (browser.currentTab.customWebView.getUrl() != null) {
                // getUrl() is read after showHome. ForwardClickListener restores the page only
                // while swipeContainer is GONE and a URL is present, which is the state this tap
                // leaves.
                browser.forwardButton.setEnabled(true);
                browser.forwardButton.clearColorFilter();
            } else {
                browser.forwardButton.setColorFilter(browser.getResources().getColor(R.color.disabled), PorterDuff.Mode.SRC_IN);
                browser.forwardButton.setEnabled(false);
            }

            // Back has nothing left to do once the home view is showing.
            browser.backButton.setEnabled(false);
            // The divider is shown only in the dark theme.
            if (browser.isDarkTheme()) {
                rootView.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
            }

            browser.titleText.setVisibility(View.VISIBLE);
            browser.titleText.setText(R.string.search_or_type_url);
            browser.bookmarkRecycler.setVisibility(View.VISIBLE);
            browser.spacer.setVisibility(View.VISIBLE);
            browser.applyHomeLayout();
            // Hiding swipeContainer is the signal ForwardClickListener uses to choose between
            // restoring the page and going forward.
            browser.swipeContainer.setVisibility(View.GONE);
            // An empty currentUrl is what BrowserLayoutInitializer treats as having no URL.
            MainBrowser.currentUrl = "";
            browser.refreshButton.setVisibility(View.GONE);
            browser.qrButton.setVisibility(View.VISIBLE);
            browser.addStarButton.setVisibility(View.GONE);
            browser.httpsIcon.setVisibility(View.VISIBLE);
            browser.updateNavButtons();
            // Runs only when the search layout is GONE.
            if (browser.appbarsContainer.getVisibility() == View.GONE) {
                // Brings the app-bar container back to full height when a search layout had left
                // it collapsed.
                ViewAnimations.expandHeight(browser.appbarsContainer);
            }
        }

    }

    public BackClickListener(MainBrowser browser, View rootView) {
        this.browser = browser;
        this.rootView = rootView;
    }
}
