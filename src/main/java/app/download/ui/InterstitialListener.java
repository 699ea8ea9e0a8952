/*
 * Receives Appodeal interstitial callbacks for the DownloadActivity. Only a shown ad changes
 * state: it resets the activity's ad counter and turns off its adAllowed flag. Every other
 * callback is empty.
 */
package app.download.ui;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.appodeal.ads.InterstitialCallbacks;

public class InterstitialListener implements InterstitialCallbacks {

    public final DownloadActivity activity;

    public InterstitialListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded(boolean b) {

    }

    @Override
    public void onInterstitialFailedToLoad() {

    }

    @Override
    public void onInterstitialShown() {
        // Zeroing the counter and clearing adAllowed happen together each time an ad is shown.
        activity.adCounter = 0;
        activity.adAllowed = false;
    }

    @Override
    public void onInterstitialClicked() {

    }

    @Override
    public void onInterstitialClosed() {

    }

    @Override
    public void onInterstitialExpired() {

    }

    @Override
    public void onInterstitialShowFailed() {

    }
}
