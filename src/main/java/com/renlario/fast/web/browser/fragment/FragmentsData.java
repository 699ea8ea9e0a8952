/*
 * Shows the data-management screen where the user picks what to wipe. On creation it wires the
 * delete row to ClearDataClick. It also starts a StorageStatsTask on a one-off background thread,
 * handing it this fragment, a main-looper Handler and the eight clear-switch preferences. The
 * public fields hold counts and sizes that code holding this fragment can read or assign. While
 * the fragment is resumed, toggling the tabs switch raises a tab-change flag.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.browser.model.SiteEntry;
import app.browser.model.SavedPage;
import app.web.settings.handlers.ClearDataClick;
import app.web.settings.handlers.StorageStatsTask;
import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentsData extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public long siteDataBytes;
    public List<SiteEntry> sitePermissions;
    public List<SavedPage> savedPages;
    public int savedTabCount, bookmarkCount;
    public int siteCount;
    public String cacheSize;
    /**
     * siteDataSize starts as "0" and recentCount as 0; the other counters and size strings keep
     * Java defaults (0 or null) until they are assigned.
     */
    public String siteDataSize = "0";
    public String savedPagesSize;
    public int recentCount = 0;
    public int siteDataCount;
    public int savedPageCount;

    public SharedPreferences sitePreferences;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.data_management, rootKey);
        Preference preference = findPreference("delete");
        if (preference != null) {
            preference.setOnPreferenceClickListener(new ClearDataClick(this));
        }
        Preference clearHistory = findPreference("sp_clear_history");
        Preference clearBookmarks = findPreference("sp_clear_bookmarks");
        Preference clearCookies = findPreference("sp_clear_cookies");
        Preference clearCache = findPreference("sp_clear_cache");
        Preference clearTabs = findPreference("sp_clear_tabs");
        Preference clearOffline = findPreference("sp_clear_offline");
        Preference clearSettings = findPreference("sp_clear_settings");
        Preference clearRecent = findPreference("sp_clear_recent");

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // The Handler is bound to the main looper, which gives the background task a way to run
        // work on the UI thread.
        executor.execute(new StorageStatsTask(this, handler, clearHistory, clearTabs, clearBookmarks, clearCookies, clearRecent, clearOffline, clearSettings, clearCache));
        // shutdown lets the single queued task finish and then ends the thread, so each creation
        // uses a fresh executor that is not left running.
        executor.shutdown();

        sitePreferences = getPreferenceScreen().getSharedPreferences();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Toggling sp_clear_tabs in either direction sets tabs_change to 1 through CommonUtils.
        if (key.equals("sp_clear_tabs")) {
            CommonUtils.putIntPreference(sharedPreferences, "tabs_change", 1);
        }
    }

}
