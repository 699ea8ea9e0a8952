/*
 * Builds the backup-and-restore settings screen by inflating its preference hierarchy from an XML
 * resource when the fragment creates its preferences.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.renlario.adblocker.web.browser.R;

import androidx.preference.PreferenceFragmentCompat;

public class BackUpAndRestore extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // A non-null rootKey roots the screen at the preference with that key instead of the XML's
        // top-level screen.
        setPreferencesFromResource(R.xml.backup_and_restore, rootKey);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
