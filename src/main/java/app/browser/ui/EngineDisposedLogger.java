package app.browser.ui;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

import timber.Timber;

/**
 * Logs when the ad block engine is disposed.
 */
public final class EngineDisposedLogger implements AdblockEngineProvider.EngineDisposedListener {
    /**
     * The instance of this object
     */
    public static final EngineDisposedLogger instance = new EngineDisposedLogger();

    /**
     * Called when adblock engine is disposed
     */
    @Override
    public final void onAdblockEngineDisposed() {
        // Only a fixed message is passed on, and no tab state is changed when the engine goes
        // away.
        Timber.d("Ad block engine disposed");
    }
}
