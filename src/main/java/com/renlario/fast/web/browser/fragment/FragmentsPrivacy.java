/*
 * Shows the privacy preference screen. The site-data and site-permission rows get click handlers
 * from the settings handlers package, and the clear-data row opens FragmentsData. While the
 * fragment is resumed, it listens for restore_tabs and writes tabs_change as 1 when that switch is
 * turned on.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.web.settings.handlers.OpenSiteDataAltClick;
import app.web.settings.handlers.OpenSiteDataClick;
import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.R;

public class FragmentsPrivacy extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.settings_privacy, rootKey);
        Preference siteData = findPreference("sitedata");
        Preference sitePermissions = findPreference("site_permission");
        Preference clearData = findPreference("clear_data");
        if (siteData != null) {
            siteData.setOnPreferenceClickListener(new OpenSiteDataClick(this));
        }
        if (sitePermissions != null) {
            sitePermissions.setOnPreferenceClickListener(new OpenSiteDataAltClick(this));
        }
        if (clearData != null) {
            // Returning false lets the preference framework continue with its default click
            // handling, which opens the fragment class named just before. That name is built from
            // a fixed package string, so FragmentsData must stay in that package.
            clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clearData.setFragment("com.renlario.fast.web.browser.fragment." + FragmentsData.class.getSimpleName());
                    return false;
                }
            });

        }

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
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key.equals("restore_tabs")) {
            // Turning restore_tabs off writes nothing; only the true state sets the flag.
            if (preferences.getBoolean("restore_tabs", false))
                CommonUtils.putIntPreference(preferences, "tabs_change", 1);
        }

    }
}
