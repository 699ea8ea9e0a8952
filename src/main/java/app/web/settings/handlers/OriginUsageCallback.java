/*
 * Receives one site's WebStorage usage and folds it into the data fragment's totals. A site is
 * counted when it holds any of five stored permission flags or when its formatted usage differs
 * from the formatted zero size. Only positive byte counts add to the byte total, and each answer
 * rewrites the cookies and site-settings rows on the fragment.
 */
package app.web.settings.handlers;

import android.webkit.ValueCallback;

import com.renlario.fast.web.browser.fragment.FragmentsData;

import app.browser.view.BrowserUtils;
import app.util.CommonUtils;

public final class OriginUsageCallback implements ValueCallback {
    public final FragmentsData data;
    public final int index;
    public final String zeroSize;

    public OriginUsageCallback(FragmentsData fragment, int index, String zeroSize) {
        this.data = fragment;
        this.index = index;
        this.zeroSize = zeroSize;
    }

    @Override
    public void onReceiveValue(Object value) {
        Long usage = (Long) value;

        FragmentsData fragmentsData = this.data;
        int i = this.index;
        String sizeString = this.zeroSize;
        Long usageValue = usage;

        String currentUsage = BrowserUtils.formatFileSize(usageValue);

        // index selects the entry in the sitePermissions list the fragment holds when the answer
        // arrives, in the order StorageStatsTask issued the queries.
        String origin = fragmentsData.sitePermissions.get(i).origin;

        // count sites that hold a permission or have stored data
        if (CommonUtils.getBooleanPreference(origin, "location", fragmentsData.sitePreferences, false)
                || CommonUtils.getBooleanPreference(origin, "audio", fragmentsData.sitePreferences, false)
                || CommonUtils.getBooleanPreference(origin, "video", fragmentsData.sitePreferences, false)
                || CommonUtils.getBooleanPreference(origin, "midi", fragmentsData.sitePreferences, false)
                || CommonUtils.getBooleanPreference(origin, "content", fragmentsData.sitePreferences, false)
                || !currentUsage.equalsIgnoreCase(sizeString)) {
            // -1 and 0 are left out of siteDataBytes, so a site counted only for its permissions
            // raises siteDataCount but adds no bytes. Two answers of 1024 and 2048 bytes give
            // 3072, reformatted after each one.
            if (usageValue != -1 && usageValue != 0) {
                fragmentsData.siteDataBytes = fragmentsData.siteDataBytes + usageValue;
                fragmentsData.siteDataSize = BrowserUtils.formatFileSize(fragmentsData.siteDataBytes);

            }

            fragmentsData.siteDataCount++;
            // WebStorage answers on the UI thread after SummaryUpdateTask ran, so the two site rows are set again
            fragmentsData.findPreference("sp_clear_cookies").setSummary(fragmentsData.siteDataSize + " (" + fragmentsData.siteCount + " sites )");
            fragmentsData.findPreference("sp_clear_settings").setSummary(fragmentsData.siteDataCount + " sites");

        }
        timber.Timber.d("origin = " + data.sitePermissions.get(i).origin
                + " data = " + data.siteDataBytes);

    }
}
