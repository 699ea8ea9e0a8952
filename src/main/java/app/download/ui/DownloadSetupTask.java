/*
 * Setup work for the downloads screen. It loads default preferences if none are set, then reads
 * the selected download ids and pending paths from HistoryDao. Next it asks Fetch for each id,
 * filling contentDownloads on Android Q and later or savedDownloads below it. It ends by posting
 * DownloadContentInflater to the handler, so layout inflation runs there once the lookups have
 * been issued; their results may still arrive later.
 */
package app.download.ui;

import android.content.UriPermission;
import android.os.Build;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.ArrayList;

import app.history.HistoryDao;
import timber.Timber;

/**
 * Downloads setup task.
 */
public final class DownloadSetupTask implements Runnable {
    public final DownloadActivity activity;
    public final Handler handler;

    public DownloadSetupTask(DownloadActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        HistoryDao dao = new HistoryDao(activity.getApplicationContext());
        if (activity.settings == null) {
            activity.settings = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        }

        dao.open(true);
        // The ids land in the static MainBrowser.selectedIds, and both lookup loops below iterate
        // over them.
        MainBrowser.selectedIds = dao.getIds();
        activity.pendingPaths = dao.getAdBlockDomains();
        dao.helper.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (UriPermission permission : activity
                    .getApplicationContext().getContentResolver()
                    .getPersistedUriPermissions()) {
                Timber.d("%s ne", permission.getUri().toString());
                // Each persisted permission overwrites treeUri, so the last one returned is kept;
                // with none, treeUri is left as it was.
                activity.treeUri = permission.getUri();
            }

            // The list is replaced before any lookup is issued, so every collector appends to this
            // fresh list.
            activity.contentDownloads = new ArrayList<>();
            // One fetch.getDownload call per selected id, each with its own collector.
            for (int i = 0; i < MainBrowser.selectedIds.size(); i++) {
                activity.fetch.getDownload(
                        MainBrowser.selectedIds.get(i),
                        new DownloadListCollector(activity)
                );
            }
        } else {
            activity.savedDownloads = new ArrayList<>();
            for (int i = 0; i < MainBrowser.selectedIds.size(); i++) {
                activity.fetch.getDownload(MainBrowser.selectedIds.get(i),
                        new DownloadCompletedCollector(activity));
            }
        }
        handler.post(new DownloadContentInflater(activity));

    }
}
