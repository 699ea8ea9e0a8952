package app.browser.ui;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.Objects;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import app.util.CommonUtils;
import app.browser.lists.HomeTileAdapter;

/**
 * Sets up the address bar and the home tiles of the {@link MainBrowser}.
 */
public class MainSetupRunnable implements Runnable{
    /**
     * The browser that manages our user interface class changes
     */
    public final MainBrowser browser;

    /**
     * Initialize
     * @param browser1 1 The browser that manages our user interface class changes
     */
    public MainSetupRunnable(MainBrowser browser1) {
        this.browser = browser1;
    }

    /**
     * Configures some of our main activities's UI components
     */
    @Override
    public void run() {
        /* Inflate the address bar asynchronously if it doesn't exist yet */
        MainBrowser mainBrowser = this.browser;
        // The address bar is inflated only while addressBarView is null. Later runs keep the
        // existing view.
        if (mainBrowser.browserLayout == null) {
            new AsyncLayoutInflater(mainBrowser).inflate(R.layout.new_address_bar, null, new AddressBarInflater(browser));
        }

            MainBrowser activity = this.browser;
            Objects.requireNonNull(activity);
            // A new home adapter is built on every run and replaces the previous one.
            activity.homeTileAdapter = new HomeTileAdapter(activity);

            activity.bookmarkStorage.open(true);
            // the default tiles are loaded only once
            if(activity.prefs.getBoolean("oneShot", true)) {
                activity.bookmarkList = HomeTileDefaults.load(activity.getApplicationContext());
                CommonUtils.putBooleanPreference(activity.prefs, "Free Games", false);
                CommonUtils.putBooleanPreference(activity.prefs, "oneShot", false);
            } else if(activity.prefs.getBoolean("Free Games", true)) {
                activity.bookmarkList = HomeTileDefaults.load(activity.getApplicationContext());
                CommonUtils.putBooleanPreference(activity.prefs, "Free Games", false);
            }
            // When neither branch ran, the existing bookmarkList is shown as it is.
            activity.bookmarkRecycler.setAdapter(activity.homeTileAdapter);
            activity.homeTileAdapter.setTiles(activity.bookmarkList);
            activity.homeTileAdapter.callback = new BrowserRefHolder(activity);
            this.browser.runOnUiThread(new BrowserInitTask(browser));
    }
}
