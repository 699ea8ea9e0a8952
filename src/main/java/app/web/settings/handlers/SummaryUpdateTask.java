package app.web.settings.handlers;

import androidx.preference.Preference;

import com.renlario.fast.web.browser.fragment.FragmentsData;

/**
 * Writes the collected counts and sizes into the preference summaries. It is posted through a
 * Handler by StorageStatsTask.
 */
public final class SummaryUpdateTask implements Runnable {
    public final FragmentsData data;
    public final Preference itemsPref;
    public final int itemCount;
    public final Preference cookiesPref;
    public final Preference historyPref;
    public final Preference sitesPref;
    public final Preference sizePref;
    public final Preference downloadsPref;
    public final Preference bookmarksPref;
    public final Preference cachePref;

    public SummaryUpdateTask(FragmentsData dataManagement,
                      Preference items,
                      int itemCount,
                      Preference cookies,
                      Preference history,
                      Preference sites,
                      Preference size,
                      Preference downloads,
                      Preference bookmarks,
                      Preference cache) {
        this.data = dataManagement;
        this.itemsPref = items;
        this.itemCount = itemCount;
        this.cookiesPref = cookies;
        this.historyPref = history;
        this.sitesPref = sites;
        this.sizePref = size;
        this.downloadsPref = downloads;
        this.bookmarksPref = bookmarks;
        this.cachePref = cache;
    }

    @Override
    public void run() {
        // itemCount is the history record count read in StorageStatsTask.
        itemsPref.setSummary(itemCount + " items");
        cookiesPref.setSummary(data.savedTabCount + " items");
        historyPref.setSummary(data.bookmarkCount + " items");
        // siteDataSize comes from OriginUsageCallback, so it shows whatever totals had arrived
        // when this ran.
        sitesPref.setSummary(data.siteDataSize + " (" + data.siteCount + " sites )");
        sizePref.setSummary(data.recentCount + " items");
        downloadsPref.setSummary(data.savedPagesSize + " (" + data.savedPageCount + " items )");
        bookmarksPref.setSummary(data.siteDataCount + " sites");
        // cacheSize is already formatted, so it gets no suffix.
        cachePref.setSummary(data.cacheSize);
    }
}
