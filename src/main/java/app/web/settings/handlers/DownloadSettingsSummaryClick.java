/*
 * Sets a fragment class name on the preference given at construction, which need not be the one
 * clicked. The name is the fragment package prefix plus DownloadSettings' simple name, and
 * returning false lets default click handling open it.
 */
package app.web.settings.handlers;

import androidx.preference.Preference;

import com.renlario.fast.web.browser.fragment.DownloadSettings;

import app.util.CommonUtils;

public final class DownloadSettingsSummaryClick implements Preference.OnPreferenceClickListener {
    public final Preference preference;

    public DownloadSettingsSummaryClick(Preference generalSettingDownload) {
        this.preference = generalSettingDownload;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Preference generalSettingDownload = this.preference;
        generalSettingDownload.setFragment(CommonUtils.newBuilder("com.renlario.fast.web.browser.fragment.").append(DownloadSettings.class.getSimpleName()).toString());
        return false;
    }
}
