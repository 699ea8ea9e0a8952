/*
 * Keeps the ad blocker's allowlist in step with a site's switch. Turning the switch on adds the
 * site's host to the allowlisted domains, turning it off removes it, and each change is saved at
 * once through the storage.
 */
package com.renlario.adblocker.web.browser;

import android.widget.CompoundButton;

import app.browser.model.SiteItem;
import app.browser.adblock.menu.BrowserUtils;

import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import org.adblockplus.libadblockplus.android.settings.AdblockSettingsStorage;

public final class AllowlistCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AdblockSettings settings;
    public final SiteItem siteItem;
    public final AdblockSettingsStorage storage;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // If the settings or their allowlist are missing, the toggle changes only the switch and
        // nothing is stored.
        if (settings != null && settings.getAllowlistedDomains() != null) {
            // Compares the text form of the flag, so this branch is the unchecked case.
            if (String.valueOf(isChecked).equals("false")) {
                // The host comes from getHostFromUrl with the same arguments that the contains
                // checks in DeleteSiteDataActivity and UsageCallback use, so add, remove and
                // lookup agree.
                settings.getAllowlistedDomains().remove(BrowserUtils.getHostFromUrl(siteItem.siteName, null, null, 6));
                storage.save(settings);
            } else {
                settings.getAllowlistedDomains().add(BrowserUtils.getHostFromUrl(siteItem.siteName, null, null, 6));
                storage.save(settings);
            }
        }
    }

    public AllowlistCheckedListener(AdblockSettings settings, SiteItem siteItem, AdblockSettingsStorage storage) {
        this.settings = settings;
        this.siteItem = siteItem;
        this.storage = storage;
    }
}
