/*
 * Receives the byte count WebStorage reports for one site and decides whether to list it. A site
 * is added to the activity's items when it holds any permission flag, is on the ad blocker
 * allowlist, or has stored data; otherwise it is only logged. Added rows go straight into the
 * activity's list and adapter, and the empty view is hidden.
 */
package com.renlario.adblocker.web.browser;

import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import app.browser.model.SiteEntry;
import app.browser.model.SiteItem;
import app.browser.adblock.menu.BrowserUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.adblockplus.libadblockplus.android.settings.AdblockSettings;
import timber.Timber;

public final class UsageCallback implements ValueCallback<Long> {
    public final SiteEntry entry;
    public final DeleteSiteDataActivity activity;
    public final AdblockSettings settings;

    @Override
    public void onReceiveValue(Long value) {
        // Permission flags are looked up with the slash-normalized origin. The allowlist check and
        // the new row use entry.origin as stored.
        String origin = BrowserUtils.extractOrigin(entry.origin + "/");
        // Emptiness is judged by comparing formatted text with the formatted zero, not by the raw
        // count.
        String emptySize = app.browser.view.BrowserUtils.formatFileSize(0L);
        String data = app.browser.view.BrowserUtils.formatFileSize(value);

        if (!CommonUtils.getBooleanPreference(origin, "location", activity.getSharedPrefs(), false)
                && !CommonUtils.getBooleanPreference(origin, "audio", activity.getSharedPrefs(), false)
                && !CommonUtils.getBooleanPreference(origin, "video", activity.getSharedPrefs(), false)
                && !CommonUtils.getBooleanPreference(origin, "midi", activity.getSharedPrefs(), false)
                && !CommonUtils.getBooleanPreference(origin, "content", activity.getSharedPrefs(), false)) {
            // Reached only when no permission flag reads true. The allowlist alone can then keep a
            // site with no data.
            boolean allowlisted = settings != null && settings.getAllowlistedDomains() != null
                    && settings.getAllowlistedDomains().contains(BrowserUtils.getHostFromUrl(entry.origin, null, null, 6));
            // A site without permissions, allowlist entry or stored data is not listed
            if (!allowlisted && Objects.equals(data, emptySize)) {
                Timber.d("%s%s", new Object[]{"%s data = ", "origin = %s", entry.origin, data});
                return;
            }
        }

        // A listed site with no data shows "0b" instead of the formatted zero, for example an
        // allowlisted site reporting 0 bytes.
        if (Objects.equals(data, emptySize)) {
            data = "0b";
        }
        // Appends straight to the activity's list and shows it.
        ArrayList items = DeleteSiteDataActivity.getSiteItems(activity);
        // The row stores entry.origin as its site name, which the popup later uses for every key
        // and the database delete.
        items.add(new SiteItem(entry.origin, data));
        DeleteSiteDataActivity.getSiteDataAdapter(activity).notifyDataSetChanged(); // answers come after onCreate's refreshes
        // Any added site hides the empty view, which showEmptyStateIfNoSites may have shown
        // earlier.
        activity.noSiteSettingsView.setVisibility(android.view.View.GONE);
        Timber.d("%s%s", new Object[]{"%s data = ", "origin = %s", entry.origin, data});
    }

    public UsageCallback(SiteEntry entry, DeleteSiteDataActivity activity, WebStorage storage, AdblockSettings settings, Handler handler) {
        this.entry = entry;
        this.activity = activity;
        this.settings = settings;
    }
}
