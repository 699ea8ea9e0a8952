/*
 * Writes the collected counts and sizes into the summaries of the eight data-management preference
 * rows. It reads the fragment's fields when it runs, so site data from OriginUsageCallback appears
 * only if those answers have already arrived. historyCount is the only value passed in directly.
 */
package app.web.settings.handlers;

import androidx.preference.Preference;

import com.renlario.fast.web.browser.fragment.FragmentsData;

public final class SummaryUpdateTask implements Runnable {
    public final FragmentsData data;
    public final Preference historyPref;
    public final int historyCount;
    public final Preference tabsPref;
    public final Preference bookmarksPref;
    public final Preference cookiesPref;
    public final Preference recentPref;
    public final Preference offlinePref;
    public final Preference siteSettingsPref;
    public final Preference cachePref;

    public SummaryUpdateTask(FragmentsData dataManagement,
                      Preference history,
                      int historyCount,
                      Preference tabs,
                      Preference bookmarks,
                      Preference cookies,
                      Preference recent,
                      Preference offline,
                      Preference settings,
                      Preference cache) {
        this.data = dataManagement;
        this.historyPref = history;
        this.historyCount = historyCount;
        this.tabsPref = tabs;
        this.bookmarksPref = bookmarks;
        this.cookiesPref = cookies;
        this.recentPref = recent;
        this.offlinePref = offline;
        this.siteSettingsPref = settings;
        this.cachePref = cache;
    }

    @Override
    public void run() {
        historyPref.setSummary(historyCount + " items");
        tabsPref.setSummary(data.savedTabCount + " items");
        bookmarksPref.setSummary(data.bookmarkCount + " items");
        // The cookies row pairs siteDataSize with siteCount, the number of permission records: 3
        // records give "<size> (3 sites )". siteDataSize is whatever total the usage callbacks
        // have built so far.
        cookiesPref.setSummary(data.siteDataSize + " (" + data.siteCount + " sites )");
        recentPref.setSummary(data.recentCount + " items");
        offlinePref.setSummary(data.savedPagesSize + " (" + data.savedPageCount + " items )");
        // siteDataCount counts only the sites OriginUsageCallback found with a permission flag or
        // stored data.
        siteSettingsPref.setSummary(data.siteDataCount + " sites");
        cachePref.setSummary(data.cacheSize);
    }
}
