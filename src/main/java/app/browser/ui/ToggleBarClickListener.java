package app.browser.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

public final class ToggleBarClickListener implements View.OnClickListener {
    public final MainBrowser browser;

    @Override
    public final void onClick(View view) {
        MainBrowser browser = this.browser;
        // A second tap while the bookmarks are visible closes the "Bar" panel instead of resetting
        // it.
        if (browser.bookmarkRecycler.getVisibility() == 0) {
            browser.closePanel("Bar");
        } else {
            browser.helpLayout.setVisibility(8);
            browser.currentTab.resetState();
            browser.bookmarkRecycler.setVisibility(0);
            browser.spacer.setVisibility(0);
            browser.showUrlBar();
            MainBrowser.currentUrl = "";
            browser.titleText.setText(R.string.search_or_type_url);
            browser.refreshButton.setVisibility(8);
            browser.qrButton.setVisibility(0);
            browser.clearButton.setVisibility(8);
            browser.toolbar.setVisibility(0);
            browser.updateNavButtons();
            browser.currentTab.webView.stopLoading();
            if (browser.searchLayout.getVisibility() == 8) {
                n.v.m_2.x(browser.searchLayout);
            }

            browser.backButton.setEnabled(false);
            browser.backButton.setColorFilter(browser.getResources().getColor(R.color.disabled), PorterDuff.Mode.SRC_IN);
            browser.forwardButton.setEnabled(true);
            browser.forwardButton.clearColorFilter();
            // Show an interstitial when one is pending, otherwise every fifth tap
            if (browser.isAdLoaded() && browser.adPending) {
                browser.adPending = false;
                browser.showInterstitialAd();
                browser.adShown = false;
            } else if (browser.isAdLoaded() && browser.tapCount == 4) {
                browser.showInterstitialAd();
                browser.adShown = false;
                browser.tapCount = 0;
            } else {
                int tapCount = browser.tapCount;
                if (tapCount != 4) {
                    browser.tapCount = tapCount + 1;
                }
            }
        }
    }

    public ToggleBarClickListener(MainBrowser browser) {
        this.browser = browser;
    }
}
