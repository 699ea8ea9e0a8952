/*
 * Gathers the counts and sizes shown on the data-management screen, then hands them to
 * SummaryUpdateTask through the handler. It reads history, tabs, bookmarks, site permissions and
 * recents from the database, and queries WebStorage for each site, with answers going to
 * OriginUsageCallback. It also walks the cache directory and lists the Documents directory as
 * saved pages. Results go into FragmentsData fields that SummaryUpdateTask reads when it runs;
 * only historyCount travels as an argument.
 */
package app.web.settings.handlers;

import android.os.Environment;
import android.os.Handler;
import android.webkit.WebStorage;

import androidx.preference.Preference;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.fragment.FragmentsData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.browser.model.SavedPage;
import app.browser.view.BrowserUtils;
import app.state.InstanceHelper;
import app.history.HistoryDao;

public final class StorageStatsTask implements Runnable {
    public final FragmentsData data;
    public final Handler handler;
    public final Preference historyPref;
    public final Preference tabsPref;
    public final Preference bookmarksPref;
    public final Preference cookiesPref;
    public final Preference recentPref;
    public final Preference offlinePref;
    public final Preference siteSettingsPref;
    public final Preference cachePref;

    public StorageStatsTask(FragmentsData dataManagement,
                     Handler handler,
                     Preference history,
                     Preference tabs,
                     Preference bookmarks,
                     Preference cookies,
                     Preference recent,
                     Preference offline,
                     Preference settings,
                     Preference cache) {
        this.data = dataManagement;
        this.handler = handler;
        this.historyPref = history;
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
        HistoryDao dao = InstanceHelper.instance;
        dao.open(true);
        int historyCount = dao.getRecords().size();
        data.savedTabCount = dao.getSavedTabIds().size();
        data.bookmarkCount = dao.getBookmarks().size();
        data.siteCount = dao.getSitePermissions().size();
        data.recentCount = dao.getRecents().size();
        // The list kept on the fragment is what OriginUsageCallback indexes into, so it must be
        // set before the usage queries below.
        data.sitePermissions = dao.getSitePermissions();

        WebStorage web = WebStorage.getInstance();

        // OriginUsageCallback compares each site's formatted usage against this formatted zero to
        // tell whether the site has stored data.
        String size = BrowserUtils.formatFileSize(0L);

        for (int i = 0; i < data.sitePermissions.size(); i++) {
            // A trailing slash is added before extractOrigin, and the index i ties each
            // asynchronous answer back to its sitePermissions entry.
            web.getUsageForOrigin(app.browser.adblock.menu.BrowserUtils.extractOrigin(data.sitePermissions.get(i).origin + "/"),
                    new OriginUsageCallback(data, i, size));
        }


        // Subdirectories are walked, since File.length of a directory is not the size of its
        // contents.
        File fileSysteminfo = data.requireActivity().getApplicationContext().getCacheDir();

        long cacheSize = 0;
        try {
            if (fileSysteminfo.isDirectory()) {
                File[] fls = fileSysteminfo.listFiles();
                // listFiles returns null on an I/O error; an empty array then leaves the total at
                // zero.
                if (fls == null) fls = new File[0];

                ArrayList<File> files = new ArrayList<>(Arrays.asList(fls));
                // The list grows while it is read, so this is a breadth-first walk. A cache
                // holding a.bin (100 bytes) and dir/ with b.bin (50 bytes) visits a.bin, dir, then
                // b.bin, and totals 150. Only entries whose listFiles is null add their length, so
                // directories add nothing themselves.
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    File[] children = file.listFiles();
                    if (children != null) {
                        files.addAll(Arrays.asList(children));
                    } else {
                        cacheSize += file.length();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.cacheSize = BrowserUtils.formatFileSize(cacheSize);

        // Saved pages are taken to be every file in the app's external Documents directory.
        // With shared storage unavailable there is no such directory, and no saved page is counted.
        File filesInfo = data.requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        data.savedPages = new ArrayList<>();

        long dataSize = 0;
        try {
            if (filesInfo != null && filesInfo.isDirectory()) {
                File[] fls = filesInfo.listFiles();
                if (fls == null) fls = new File[0];

                for (File file : fls) {


                    // Each top-level entry becomes a SavedPage with its name, absolute path,
                    // modification time and the offline-page icon, and its length adds to
                    // dataSize.
                    data.savedPages.add(new SavedPage(file.getName(), file.getAbsolutePath(), "hhhh", file.lastModified(), R.drawable.ic_offline_html));
                    dataSize += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        data.savedPagesSize = BrowserUtils.formatFileSize(dataSize);
        data.savedPageCount = data.savedPages.size();

        // The post runs the row updates on the handler's thread. The database helper is closed
        // afterwards because all reads are already done.
        handler.post(new SummaryUpdateTask(data, historyPref, historyCount, tabsPref, bookmarksPref, cookiesPref, recentPref, offlinePref, siteSettingsPref, cachePref));
        // close the database

        dao.helper.close();
    }
}
