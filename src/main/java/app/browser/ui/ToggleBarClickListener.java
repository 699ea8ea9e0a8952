/*
 * Switches the browser between the web page and its home screen: when the bookmark grid is visible
 * it returns to the "Bar" panel, otherwise it hides the page, stops loading, clears currentUrl and
 * sets the toolbar for home. Taps that go home also drive interstitial ads through a tap counter.
 */
package app.browser.ui;

import android.graphics.PorterDuff;
import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import app.download.ui.ViewAnimations;

public final class ToggleBarClickListener implements View.OnClickListener {
    public final MainBrowser browser;

    @Override
    public final void onClick(View view) {
        MainBrowser browser = this.browser;
        // Visibility 0 is View.VISIBLE, and the 8 used below is View.GONE.
        if (browser.bookmarkRecycler.getVisibility() == 0) {
            browser.switchPanel("Bar");
        } else {
            browser.swipeContainer.setVisibility(8);
            browser.currentTab.showHome();
            browser.bookmarkRecycler.setVisibility(0);
            browser.spacer.setVisibility(0);
            browser.applyHomeLayout();
            MainBrowser.currentUrl = "";
            browser.titleText.setText(R.string.search_or_type_url);
            browser.refreshButton.setVisibility(8);
            browser.qrButton.setVisibility(0);
            browser.addStarButton.setVisibility(8);
            browser.httpsIcon.setVisibility(0);
            browser.updateNavButtons();
            browser.currentTab.customWebView.stopLoading();
            // The app bars are expanded only when they are collapsed to GONE.
            if (browser.appbarsContainer.getVisibility() == 8) {
                ViewAnimations.expandHeight(browser.appbarsContainer);
            }

            browser.backButton.setEnabled(false);
            browser.backButton.setColorFilter(browser.getResources().getColor(R.color.disabled), PorterDuff.Mode.SRC_IN);
            browser.forwardButton.setEnabled(true);
            browser.forwardButton.clearColorFilter();
            // Show an interstitial when one is pending, otherwise every fifth tap
            if (browser.isAdLoaded() && browser.showOptionsPending) {
                browser.showOptionsPending = false;
                browser.showInterstitialAd();
                browser.adShown = false;
            } else if (browser.isAdLoaded() && browser.optionsClickCount == 4) {
                browser.showInterstitialAd();
                browser.adShown = false;
                browser.optionsClickCount = 0;
            } else {
                int tapCount = browser.optionsClickCount;
                if (tapCount != 4) {
                    browser.optionsClickCount = tapCount + 1;
                }
            }
        }
    }

    public ToggleBarClickListener(MainBrowser browser) {
        this.browser = browser;
    }
}
