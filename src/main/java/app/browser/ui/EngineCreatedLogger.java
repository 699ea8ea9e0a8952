package app.browser.ui;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import timber.Timber;

/**
 * Logs when the ad block engine is created.
 */
public final class EngineCreatedLogger implements AdblockEngineProvider.EngineCreatedListener {
    /**
     * A static instance of this class
     */
    public static final EngineCreatedLogger instance = new EngineCreatedLogger();

    /**
     * This will be used in logging out info when the ad block engine was successfully created.
     * @param adblockEngine The adblock engine
     */
    @Override
    public final void onAdblockEngineCreated(AdblockEngine adblockEngine) {
        // Only a fixed message is passed on. The engine argument is not used, and the listener
        // holds no state.
        Timber.d("Ad block engine created");
    }
}
