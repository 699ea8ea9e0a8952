/*
 * Banner listener for the ad library that shows the banner in the browser's activity as soon as
 * one loads; every other banner event is ignored.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.MainBrowser;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;

public class BannerAdCallbacks implements BannerCallbacks {
    public final MainBrowser browser;
    public BannerAdCallbacks(MainBrowser browser){
        this.browser = browser;
    }

    @Override
    public void onBannerLoaded(int height, boolean isPrecache) {
        // Runs on every load, precached ones included, because neither height nor isPrecache is
        // checked.
        Appodeal.show(browser.activity, 4);
    }

    @Override
    public void onBannerShown() { }

    @Override
    public void onBannerClicked() { }

    @Override
    public void onBannerShowFailed() { }

    @Override
    public void onBannerFailedToLoad() { }

    @Override
    public void onBannerExpired() { }
}
