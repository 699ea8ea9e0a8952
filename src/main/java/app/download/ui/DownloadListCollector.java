/*
 * Receives one Fetch download lookup on the Android Q and later path. A non-null Download becomes
 * a ContentDownload built from its file URI, URL and id, and is appended to the activity's
 * contentDownloads list; null results are ignored.
 */
package app.download.ui;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func2;

import java.util.Objects;

/**
 * Download list collector.
 */
public final class DownloadListCollector implements Func2 {
    public final DownloadActivity activity;

    public DownloadListCollector(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        Download download = (Download) o;
        Objects.requireNonNull(activity);
        if (download != null) {
            activity.contentDownloads.add(new DownloadActivity.ContentDownload(download.getFileUri(),
                    download.getUrl(), download.getId()));
        }
    }
}
