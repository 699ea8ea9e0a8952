/*
 * Builds the basic browsing settings screen and turns certain preference changes into follow-up
 * flags. onCreatePreferences inflates the XML, syncs the dark-theme box from app_theme and wires
 * the click handlers. It then adds three rows in code: a text-size control to the other category,
 * followed by an ad-blocker entry and a multi-window switch in the settings category. While the
 * fragment is resumed, a theme change finishes the activity, and several browsing keys write a
 * matching changes flag of 1. Each resume also schedules RestoreCheckboxTask after a short delay.
 */
package com.renlario.fast.web.browser.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import app.web.settings.handlers.AdblockSettingsClick;
import app.web.settings.handlers.BrightnessDialogClick;
import app.web.settings.handlers.DownloadSettingsSummaryClick;
import app.web.settings.handlers.RestoreCheckboxTask;
import app.util.CommonUtils;

import com.renlario.adblocker.web.browser.CustomPreference;
import com.renlario.adblocker.web.browser.CustomTextSizePref;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.ActivityCreator;

public class SettingsBrowsing extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences sharedPreferences;
    public CustomPreference adBlockPreference;
    /**
     * paused becomes true in onPause; nothing in this class sets it back to false.
     */
    public boolean paused = false;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.fragment_setting_basics, rootKey);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        Preference brightnessDialog = findPreference("bright");
        Preference downloadsFragment = findPreference("goToDSettings");
        // The Dark Theme, settings and other keys must exist in the XML, since these results are
        // used without a null check.
        CheckBoxPreference darkThemePreference = (CheckBoxPreference) findPreference("Dark Theme");
        PreferenceGroup settingsCategory = (PreferenceCategory) findPreference("settings");
        PreferenceGroup otherCategory = (PreferenceCategory) findPreference("other");

        // With DEFAULT_VALUE 0 the fallback is "0". Only "1" checks the box, so an unset theme,
        // "0" and "2" all show it unchecked.
        String local = sharedPreferences.getString("app_theme", DEFAULT_VALUE + "");
        boolean isDarkTheme = local.equals("1");
        darkThemePreference.setChecked(isDarkTheme);

        if (brightnessDialog != null)
            brightnessDialog.setOnPreferenceClickListener(new BrightnessDialogClick(this));

        if (downloadsFragment != null)
            downloadsFragment.setOnPreferenceClickListener(new DownloadSettingsSummaryClick(downloadsFragment));


        CustomTextSizePref textSize = new CustomTextSizePref(requireActivity());
        textSize.setLayoutResource(R.layout.pref_text_size);
        otherCategory.addPreference(textSize);

        adBlockPreference = new CustomPreference(getContext());
        adBlockPreference.setKey("adblock_key");
        adBlockPreference.setTitle(getString(R.string.adblocker));
        adBlockPreference.setOnPreferenceClickListener(new AdblockSettingsClick(this));

        CheckBoxPreference mWindows = new CheckBoxPreference(requireContext(),null);
        mWindows.setKey("multi_wind");
        mWindows.setIcon(R.drawable.ic_baseline_tabs_24);
        mWindows.setTitle(getString(R.string.multi_windows));
        mWindows.setSummary(getString(R.string.multi_windows_sum));

        adBlockPreference.setLayoutResource(R.layout.custom_pref);
        // The ad-blocker row is added before the multi-window switch, so it is listed first in the
        // settings category.
        settingsCategory.addPreference(adBlockPreference);
        settingsCategory.addPreference(mWindows);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Handler handler = new Handler();
        // The check-box restore runs 150 ms later on this thread's looper rather than immediately
        // in onResume.
        handler.postDelayed(new RestoreCheckboxTask(this), 150);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("Dark Theme")) {
            // The Dark Theme toggle flips app_theme: "1" becomes "2", and any other value becomes
            // "1", including an absent key, which is read here as "2".
            String local = sharedPreferences.getString("app_theme", "2");
            boolean isDarkTheme = local.equals("1");
            if (isDarkTheme) {
                // While this fragment is registered, this app_theme write also reaches the
                // listener under the app_theme key, so the branch below runs as well.
                sharedPreferences.edit().putString("app_theme", "2").apply();
            } else {
                sharedPreferences.edit().putString("app_theme", "1").apply();
            }
            // After the theme write, dark is set to 1 before the hosting activity is finished.
            sharedPreferences.edit().putInt("dark", 1).apply();
            requireActivity().finish();
            ActivityCreator.applyActivityAnimation(requireActivity());
        } else if (key.equals("hide toolbar")) {
                CommonUtils.putIntPreference(sharedPreferences, "tool_changes", 1);
        } else if (key.equals("app_theme")) {
            sharedPreferences.edit().putInt("dark", 1).apply();
            requireActivity().finish();
            ActivityCreator.applyActivityAnimation(requireActivity());
        } else if (key.equals("sp_javascript")) {
            // Each of these keys only writes its own changes flag as 1 through CommonUtils.
            CommonUtils.putIntPreference(sharedPreferences, "sp_javascript_changes", 1);
            } else if (key.equals("sp_location")) {
            CommonUtils.putIntPreference(sharedPreferences, "sp_location_changes", 1);
            } else if (key.equals("sp_cookies")) {
            CommonUtils.putIntPreference(sharedPreferences, "sp_cookies_changes", 1);
            } else if (key.equals("multi_wind")) {
            CommonUtils.putIntPreference(sharedPreferences, "multi_wind_changes", 1);
        }
    }


}
