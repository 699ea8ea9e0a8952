/*
 * Receives the result of one Fetch download lookup. When the result is present, it appends the
 * download's id, file and URL as a SavedDownload to the activity's savedDownloads list. A null
 * result is dropped and the list is left unchanged.
 */
package app.download.ui;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.Func2;

import java.util.Objects;

/**
 * Downloads completed collector.
 */
public final class DownloadCompletedCollector implements Func2 {
    public final DownloadActivity activity;

    public DownloadCompletedCollector(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object o) {
        Download download = (Download) o;
        Objects.requireNonNull(activity);
        if (download != null) {
            // The savedDownloads list must already exist when the lookup returns;
            // DownloadSetupTask creates it before issuing lookups below Android Q.
            activity.savedDownloads.add(
                    new DownloadActivity.SavedDownload(
                            download.getId(),
                            download.getFile(),
                            download.getUrl()
                    )
            );
        }
    }
}
