/*
 * Reacts to a checkbox toggle by adding one domain to the ad-block allowlist or removing it. It
 * then saves the settings and reloads the current tab so the page loads under the new rules. All
 * five collaborators are captured at construction and only read afterwards.
 */
package app.browser.ui;

import android.widget.CompoundButton;

import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;

import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;

public final class AllowlistToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainBrowser browser;
    public final List domains;
    public final String domain;
    public final AdblockSettings settings;
    public final AdblockSettingsStorage settingsStorage;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainBrowser mainBrowser = this.browser;
        List domains = this.domains;
        String domain = this.domain;
        AdblockSettings adblockSettings = this.settings;
        AdblockSettingsStorage adblockSettingsStorage = this.settingsStorage;
        // Checking adds the domain only when the captured list lacks it; if it is already there,
        // the method returns early and skips both the save and the reload.
        if (isChecked) {
            if (!domains.contains(domain)) {
                adblockSettings.getAllowlistedDomains().add(domain);
                adblockSettingsStorage.save(adblockSettings);
            } else {
                return;
            }
        } else {
            // Unchecking removes the domain without a membership test, and always saves and
            // reloads, even if the domain was absent.
            adblockSettings.getAllowlistedDomains().remove(domain);
            adblockSettingsStorage.save(adblockSettings);
        }
        mainBrowser.currentTab.customWebView.reload();
    }

    public AllowlistToggleListener(MainBrowser browser, List domains, String domain, AdblockSettings settings, AdblockSettingsStorage settingsStorage) {
        this.browser = browser;
        this.domains = domains;
        this.domain = domain;
        this.settings = settings;
        this.settingsStorage = settingsStorage;
    }
}
