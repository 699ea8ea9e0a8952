/*
 * Settings screen for the ad blocker. It shows the saved blocked-ad count, places
 * GeneralSettingsFragment in settingContentFrag, and pushes later screens onto the back stack,
 * either from preference clicks or from the allowlist callback. It also gives those fragments the
 * adblock engine, and lockEngine and unlockEngine have to be called as a pair. A back stack
 * listener sets the toolbar title from settingsTitles, and onSaveInstanceState and onCreate carry
 * those titles across recreation.
 */
package com.renlario.fast.web.browser;

import app.browser.ui.AdblockSettingsListener;
import app.download.ui.DownloadUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.R;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.preference.PreferenceFragmentCompat;

import org.adblockplus.libadblockplus.android.AdblockEngine;
import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.settings.AdblockHelper;
import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;
import org.adblockplus.libadblockplus.android.settings.AllowlistedDomainsSettingsFragment;
import org.adblockplus.libadblockplus.android.settings.BaseSettingsFragment;
import org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment;

/**
 * Hosts the ad-block settings screens. Fragments are swapped into settingContentFrag, and
 * settingsTitles maps each key from getBackStackEntryCount() to a title so the toolbar title can follow navigation
 * and survive recreation.
 */
public class AdBlockingSettingsActivity extends ActivityCreator implements BaseSettingsFragment.Provider, GeneralSettingsFragment.Listener, AllowlistedDomainsSettingsFragment.Listener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    public TextView titleView;
    public TextView blockedAdCountView;
    /**
     * The title of the screen reached by the nth push is stored under key n - 1, which is the key
     * the back stack listener reads at depth n.
     */
    public Map<Integer, CharSequence> settingsTitles;

    /**
     * Added to the engine in onResume and removed in onDestroy, each only when the provider
     * currently has an engine.
     */
    public final AdblockEngine.SettingsChangedListener settingsChangedListener = new AdblockSettingsListener(this);

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        timber.Timber.d(pref.getFragment());
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // The fragment class comes from the preference's fragment attribute and is built through
        // the fragment factory, and the preference's extras become its arguments.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        // Links the new screen back to the preference fragment that opened it.
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.replace(R.id.settingContentFrag, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // The title is stored under the value getBackStackEntryCount() returns after the commit call.
        // onSaveInstanceState saves getBackStackEntryCount() - 1 as "current", and onCreate looks the title up by
        // that key.
        settingsTitles.put(getSupportFragmentManager().getBackStackEntryCount(), pref.getTitle());
        // Returning true tells the preference framework that navigation was handled, so it starts
        // no transaction of its own.
        return true;
    }

    @Override
    public AdblockEngineProvider getAdblockEngineProvider() {
        return AdblockHelper.get().getProvider();
    }

    @Override
    public AdblockSettingsStorage getAdblockSettingsStorage() {
        return AdblockHelper.get().getStorage();
    }

    @Override
    public boolean isValidDomain(AllowlistedDomainsSettingsFragment caller, String domain, AdblockSettings currentSettings) {
        // Only null or empty input is rejected, with a toast; any other string, even "a b", is
        // accepted.
        if (domain == null || domain.length() == 0) {
            Toast.makeText(this, "Invalid domain", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public AdblockEngine lockEngine() {
        AdblockEngineProvider adblockProvider = getAdblockEngineProvider();
        ReentrantReadWriteLock.ReadLock lock = adblockProvider.getReadEngineLock();
        // tryLock does not wait, so while a writer holds the engine lock the caller gets null at
        // once instead of blocking.
        final boolean acquired = lock.tryLock();
        if (!acquired) {
            return null;
        }

        AdblockEngine engine = adblockProvider.getEngine();
        // With the lock taken but no engine available, the lock is released before returning null.
        // Only a non-null result leaves the read lock held, and the caller must then call
        // unlockEngine.
        if (engine == null && acquired) {
            lock.unlock();
            return null;
        }

        return engine;
    }

    @Override
    public void unlockEngine() {
        AdblockEngineProvider adblockProvider = getAdblockEngineProvider();
        // Must follow a non-null lockEngine result, because it releases the read lock taken there.
        adblockProvider.getReadEngineLock().unlock();
    }

    @Override
    public void onAdblockSettingsChanged(BaseSettingsFragment caller) {
    }

    @Override
    public void onAllowlistedDomainsClicked(GeneralSettingsFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.settingContentFrag, AllowlistedDomainsSettingsFragment.newInstance());
        // This entry is named after the fragment class, unlike the unnamed entries pushed in
        // onPreferenceStartFragment.
        transaction.addToBackStack(AllowlistedDomainsSettingsFragment.class.getSimpleName());
        transaction.commit();
        // commit() only schedules the transaction, so the count here is still the depth before
        // this push. From the root it is 0, and after the push the listener reads key 1 - 1 = 0.
        settingsTitles.put(getSupportFragmentManager().getBackStackEntryCount(), getString(R.string.allow_list));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DownloadUtils.animateStatusBarColor(this, getResources().getColor(R.color.settings_status_bar_color));

        setContentView(R.layout.adblocking_settings);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        LineChart chart = findViewById(R.id.chart);

        titleView = findViewById(R.id.textTitle);
        blockedAdCountView = findViewById(R.id.blockedAdCount);
        // %,d groups digits by the default locale, so 1234567 shows as 1,234,567 in an English
        // locale; 0 is shown when no count was saved.
        blockedAdCountView.setText(String.format("%,d", getSharedPreferences("fileSize", MODE_PRIVATE).getInt("blockedAds", 0)));
        settingsTitles = new HashMap<>();

        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final String settingsTitle = getString(R.string.adblocker);

        // The general screen is added without a back stack entry, so it stays as the root once
        // every pushed screen is popped.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.settingContentFrag, new GeneralSettingsFragment());
            transaction.commit();
        }
        else{

            // Array index i becomes key i again, matching the order in which onSaveInstanceState
            // wrote them.
            CharSequence[] settings = savedInstanceState.getCharSequenceArray("settingsTitle");
            for (int i = 0; i < settings.length; i++) {
                settingsTitles.put(i, settings[i]);
            }

            // current is -1 when the root screen was showing, and that key has no title; the
            // depth-0 check below then sets the root title.
            titleView.setText(settingsTitles.get(savedInstanceState.getInt("current")));
        }
        // Register a back stack listener that keeps the title in sync
        FragmentManager manager = getSupportFragmentManager();
        // Runs after each back stack change: depth 0 shows the adblocker title, and depth 2 shows
        // the title under key 1.
        FragmentManager.OnBackStackChangedListener backStackListener = () -> titleView.setText(manager.getBackStackEntryCount() == 0 ? settingsTitle : settingsTitles.get(manager.getBackStackEntryCount() - 1));
        manager.addOnBackStackChangedListener(backStackListener);

        // When getBackStackEntryCount() is 0, the root adblocker title is shown.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            titleView.setText(settingsTitle);
        }
    }

    /** The toolbar's back arrow goes back like the back key: a sub-screen first, then the screen. */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdblockEngine engine = AdblockHelper.get().getProvider().getEngine();
        if (engine != null) {
            engine.removeSettingsChangedListener(settingsChangedListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdblockEngine engine = AdblockHelper.get().getProvider().getEngine();
        if (engine != null) {
            engine.addSettingsChangedListener(settingsChangedListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys 0 to size - 1 are copied in order, so titles under keys 0 and 1 give a two-element
        // array.
        CharSequence[] settings = new CharSequence[settingsTitles.size()];

        for (int i = 0; i < settingsTitles.size(); i++ ) {
            settings[i] = settingsTitles.get(Integer.valueOf(i));
        }

        // One less than the depth, the same key the back stack listener uses; -1 marks the root
        // screen.
        outState.putInt("current", getSupportFragmentManager().getBackStackEntryCount() - 1);
        outState.putCharSequenceArray("settingsTitle", settings);
    }
}
