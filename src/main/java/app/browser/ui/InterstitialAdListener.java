package app.browser.ui;

import android.os.Handler;
import android.view.View;

import com.renlario.fast.web.browser.MainBrowser;
import com.appodeal.ads.InterstitialCallbacks;

import java.util.Objects;

/**
 * This class listens for browser interstitial ad events
 * <p>
 *     <b>Class Details</b>
 *     <p>
 *         It shows or hides the ad badge of the home tiles when an ad loads or fails to load,
 *         and runs the pending browser action once the ad is closed.
 *         <p>
 */
public class InterstitialAdListener implements InterstitialCallbacks {

    /**
     * The browser to monitor
     */
    public final MainBrowser browser;

    /**
     * Initialize
     * @param browser1 The browser to monitor
     */
    public InterstitialAdListener(MainBrowser browser1) {
        this.browser = browser1;
    }

    /**
     * Called when ad is loaded in cache
     *
     * @param precache true if ad id precache otherwise false
     */
    @Override
    public void onInterstitialLoaded(boolean precache) {
        // The badge is changed only when the home adapter and its badge exist. A load before the
        // tiles are built has no visible effect.
        if(browser.homeTileAdapter != null && browser.homeTileAdapter.adBadge != null)
            browser.homeTileAdapter.adBadge.setVisibility(View.VISIBLE);
        Objects.requireNonNull(browser);
        Objects.requireNonNull(browser);
    }

    /**
     * Called when ad is closed.
     * This does 1 of 2 thing i.e
     * to open our menu or
     * to open the tabs panel.
     * <p>
     *     The tabs panel is opened after a 200 ms delay,
     *     this depends on the browser pending action variable which can either
     *     be "showOptions" or "addTab"
     * </p>
     */
    @Override
    public void onInterstitialClosed() {
        // The switch is on a string, so a null lastAction throws NullPointerException. Any
        // value other than the two cases does nothing.
        switch (browser.lastAction) {
            case "showOptions":
                browser.showBrowserMenu(browser.showOptionsButton);
                break;
            case "addTab":
                // The 200 ms delay uses the current thread's looper. The thumbnail is saved before
                // the panel opens, and the panel call locks on the browser like
                // TabsButtonClickListener does.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        browser.saveTabThumbnail();
                        synchronized (browser) {
                            browser.showPanel("Tabs");
                        }
                    }
                }, 200);
                break;
        }
    }


    /**
     * Called when ad is failed to load an ad.
     */
    @Override
    public void onInterstitialFailedToLoad() {

        // This mirrors onInterstitialLoaded and hides the badge when no ad could be loaded.
        if(browser.homeTileAdapter != null && browser.homeTileAdapter.adBadge != null)
            browser.homeTileAdapter.adBadge.setVisibility(View.GONE);
        Objects.requireNonNull(browser);
        Objects.requireNonNull(browser);
    }

    /**
     * Called when ad attempt to load was expired
     */
    @Override
    public void onInterstitialExpired() {
        //Nothing to do
    }

    /**
     * Called when ad is shown and is visible onscreen
     */
    @Override
    public void onInterstitialShown() {
        //Nothing to do
    }

    /**
     * Called when ad is shown but a failure occurs
     */
    @Override
    public void onInterstitialShowFailed() {
        //Nothing to do
    }

    /**
     * Called when an ad is clicked
     */
    @Override
    public void onInterstitialClicked() {
        //Nothing to do
    }
}
