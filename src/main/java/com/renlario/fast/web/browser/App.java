/*
 * Process-wide setup run when the application starts. It picks the night mode from the "app_theme"
 * preference and empties the static normal and private tab lists. Only when the ad-blocking helper
 * is not yet initialized, it sets that helper up with two bundled filter lists and installs the
 * default download configuration. The tab lists and the Fetch default configuration are static
 * state held for the rest of the process.
 */
package com.renlario.fast.web.browser;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.browser.adblock.menu.BrowserTab;
import app.browser.ui.EngineCreatedLogger;
import app.browser.ui.EngineDisposedLogger;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.HttpUrlConnectionDownloader;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2core.Downloader;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatDelegate;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import timber.Timber;

public class App extends Application {

    // Data
    public static List<BrowserTab> tabs = null;
    public static List<BrowserTab> privateTabs = null;
    public final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = EngineCreatedLogger.instance;
    public final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = EngineDisposedLogger.instance;

    // Methods
    @Override
    public void onCreate() {

        // Settings theme
        final String theme = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("app_theme", "2");
        // "0" forces light, "1" dark and "2" follows the system; this is set before
        // super.onCreate, and any other value leaves the night mode unchanged.
        switch (theme) {

            case "0":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);


        }

        super.onCreate();
        Timber.d("Called");

        // initializing browser tab lists.
        if (tabs == null) {
            tabs = new ArrayList<>();
        } else {
            tabs.clear();
        }
        if (privateTabs == null) {
            privateTabs = new ArrayList<>();
        } else {
            privateTabs.clear();
        }

        // The isInit guard keeps the helper, its listeners and the downloader configuration from
        // being set up twice, so the download preferences below are read only on that first pass.
        if (!AdblockHelper.get().isInit()) {

            // initializing ad blocking helper.
            AdblockHelper helper = AdblockHelper.get();
            final String path = getApplicationContext().getExternalFilesDir("ad blocking files").getPath();
            // Filter files are kept in the app's external files directory under "ad blocking
            // files", and the two raw resources are preloaded as subscriptions.
            helper.init(getApplicationContext(), path, "ADBLOCK")
                    .preloadSubscriptions(
                            Integer.valueOf(R.raw.easylist_minified),
                            Integer.valueOf(R.raw.exceptionrules_minimal)
                    );
            helper.getSiteKeysConfiguration().setForceChecks(true);
            helper.addEngineCreatedListener(engineCreatedListener);
            helper.addEngineDisposedListener(engineDisposedListener);

            // setting preferences before downloader initializing. 
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            final NetworkType networkPolicy;
            // "wifi_only" selects WIFI_ONLY; otherwise GLOBAL_OFF is passed as the global network
            // type.
            if (preferences.getBoolean("wifi_only", false)) {
                networkPolicy = NetworkType.WIFI_ONLY;
            } else {
                networkPolicy = NetworkType.GLOBAL_OFF;
            }

            // initializing the downloader for a one time and the rest of the app life cycle.
            FetchConfiguration.Builder builder = new FetchConfiguration.Builder(this);
            builder.enableRetryOnNetworkGain(preferences.getBoolean("auto_resume", true));
            builder.enableAutoStart(preferences.getBoolean("auto_start", true));
            // Progress is reported every 250 ms with up to 1000 automatic retries. "max_tasks" is
            // stored as a string, so "2" becomes a limit of two concurrent downloads, and a
            // non-numeric value throws NumberFormatException here.
            builder.setProgressReportingInterval(250L);
            builder.setGlobalNetworkType(networkPolicy);
            builder.setAutoRetryMaxAttempts(1000);
            builder.setDownloadConcurrentLimit(Integer.parseInt(preferences.getString("max_tasks", "2")));
            // Downloads use HttpURLConnection in PARALLEL mode, and registering this as the
            // default instance configuration gives these settings to the default Fetch instance.
            builder.setHttpDownloader(new HttpUrlConnectionDownloader(Downloader.FileDownloaderType.PARALLEL));
            FetchConfiguration config = builder.build();
            Fetch.Impl.setDefaultInstanceConfiguration(config);
        }
    }
}
