package com.renlario.fast.web.browser;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.browser.adblock.menu.BrowserTab;
import app.browser.ui.EngineCreatedLogger;
import app.browser.ui.EngineDisposedLogger;
import b.a.a.e;
import b.a.a.f;
import b.a.a.n_2;
import app.fetch.handler.c;

import com.renlario.adblocker.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import n.b.b.m_2;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;

import timber.a;

/**
 * Resets the static tab lists, applies the theme setting, and sets up ad blocking and the
 * downloader.
 */
public class App extends Application {

    // Data
    public static List<BrowserTab> primaryList = null;
    public static List<BrowserTab> secondaryList = null;
    public final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = EngineCreatedLogger.instance;
    public final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = EngineDisposedLogger.instance;

    // Methods
    @Override
    public void onCreate() {

        // Settings theme
        final String theme = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext())
                .getString("app_theme", "2");
        // Runs before super.onCreate. "0", "1" and "2" map to 1, 2 and -1; any other value makes
        // no call.
        switch (theme) {

            case "0":
                m_2.w(1);
                break;
            case "1":
                m_2.w(2);
                break;
            case "2":
                m_2.w(-1);


        }

        super.onCreate();
        a.a("Called");

        // initializing browser tab lists.
        if (primaryList == null) {
            primaryList = new ArrayList<>();
        } else {
            primaryList.clear();
        }
        if (secondaryList == null) {
            secondaryList = new ArrayList<>();
        } else {
            secondaryList.clear();
        }

        // This guard limits setup of the helper, its listeners and the downloader to the first
        // time the helper is not initialised.
        if (!AdblockHelper.get().isInit()) {

            // initializing ad blocking helper.
            AdblockHelper helper = AdblockHelper.get();
            final String path = getApplicationContext().getExternalFilesDir("ad blocking files").getPath();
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
            final n_2 networkPolicy;
            // When "wifi_only" is false, GLOBAL_OFF is used.
            if (preferences.getBoolean("wifi_only", false)) {
                networkPolicy = n_2.WIFI_ONLY;
            } else {
                networkPolicy = n_2.GLOBAL_OFF;
            }

            // initializing the downloader for a one time and the rest of the app life cycle.
            f.a builder = new f.a(this);
            builder.i = preferences.getBoolean("auto_resume", true);
            builder.h = preferences.getBoolean("auto_start", true);
            builder.f(250L);
            builder.d(networkPolicy);
            builder.b(1000);
            // "max_tasks" is stored as a string, default "2". A non-numeric value throws
            // NumberFormatException.
            builder.c(Integer.parseInt(preferences.getString("max_tasks", "2")));
            builder.e(new b.a.a.m_2(c.a.PARALLEL));
            f config = builder.a();
            e.a_4.b(config);
        }
    }
}
