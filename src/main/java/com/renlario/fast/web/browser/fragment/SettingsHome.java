/*
 * Shows the top-level settings menu, whose three entry rows lead to SettingsBrowsing,
 * FragmentsPrivacy and PlayerSettings. Each row's click listener sets the target fragment's class
 * name on the row and returns false. The preference framework's default click handling then opens
 * that fragment. The change listener is registered only while the fragment is resumed, and its
 * callback does nothing.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.renlario.adblocker.web.browser.R;

public class SettingsHome extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_main, rootKey);
        Preference general = findPreference("goToGSettings");
        // A row missing from settings_main is skipped instead of wired.
        if (general != null) {
            general.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The name joins a fixed package string with the simple class name, so the
                    // target classes must stay in com.renlario.fast.web.browser.fragment for
                    // navigation to resolve.
                    general.setFragment("com.renlario.fast.web.browser.fragment." + SettingsBrowsing.class.getSimpleName());
                    return false;
                }
            });

        }

        Preference privacy = findPreference("goTo_privacy");
        if (privacy != null) {
            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    privacy.setFragment("com.renlario.fast.web.browser.fragment." + FragmentsPrivacy.class.getSimpleName());
                    return false;
                }
            });

        }

        Preference video = findPreference("goTo_player");
        if (video != null) {
            video.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    video.setFragment("com.renlario.fast.web.browser.fragment." + PlayerSettings.class.getSimpleName());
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



    /**
     * No key triggers any action here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }


}
