package app.browser.ui;

import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;

/**
 * This class listens for clicks on the tabs button
 * <p>
 *     <b>Class Details</b>
 *     <p>
 *         It shows an interstitial ad when one is loaded and due,
 *         otherwise it opens the tabs panel.
 *         <p>
 */
public final class TabsButtonClickListener implements View.OnClickListener {
    /**
     * The browser
     */
    public final MainBrowser browser;

    /**
     * Initialize
     * @param browser1 The browser
     */
    public TabsButtonClickListener(MainBrowser browser1) {
        this.browser = browser1;
    }

    /**
     * Called when a button is clicked.
     * <p>
     *     We check here first if our ad is loaded and pending
     *     and if it is - we show it and set our pending action to
     *     add tab, in any other case we check
     *     to see if ad is loaded and if our tab taps count is 4.
     *     If it is we show ad, set the pending action and reset the count.
     *
     *     Otherwise we count the tap (up to 4) and open the tabs panel.
     * </p>
     *
     * @param v The view that was clicked.
     */
    @Override
    public final void onClick(View v) {
        browser.httpsIcon.getVisibility();
        // A pending interstitial is shown first and its flag cleared, and the tap count stays
        // unchanged.
        if(browser.isAdLoaded() && browser.showOptionsPending) {
            browser.showOptionsPending = false;
            browser.showInterstitialAd();
            // lastAction is read when the ad closes, so the tabs panel opens after the ad.
            browser.lastAction = "addTab";
        } else if(browser.isAdLoaded() && browser.optionsClickCount == 4) {
            browser.showInterstitialAd();
            browser.lastAction = "addTab";
            browser.optionsClickCount = 0;
        } else {
            // The count stops at 4. Without a loaded ad it stays there, and the next tap with an
            // ad ready shows it.
            if(browser.optionsClickCount != 4)
                browser.optionsClickCount += 1;
            browser.saveTabThumbnail();
            synchronized (browser) {
                browser.showPanel("Tabs");
            }
        }
    }

}
