/*
 * Points the clicked preference at the ad-blocking library's general settings fragment and returns
 * false, so the preference's default click handling can open that fragment.
 */
package app.web.settings.handlers;

import androidx.preference.Preference;

import com.renlario.fast.web.browser.fragment.SettingsBrowsing;

import org.adblockplus.libadblockplus.android.settings.GeneralSettingsFragment;

public class AdblockSettingsClick implements Preference.OnPreferenceClickListener {
    public AdblockSettingsClick(SettingsBrowsing whiteBrowser) {

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        timber.Timber.d("toast");
        preference.setFragment("org.adblockplus.libadblockplus.android.settings." + GeneralSettingsFragment.class.getSimpleName());
        return false;
    }
}
