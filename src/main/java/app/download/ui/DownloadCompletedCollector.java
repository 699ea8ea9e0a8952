package app.download.ui;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;

import java.util.Objects;

/**
 * Downloads completed collector.
 */
public final class DownloadCompletedCollector implements b.a.b.j {
    public final DownloadActivity activity;

    public DownloadCompletedCollector(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object o) {
        DownloadActivity activity = this.activity;
        Download download = (Download) o;
        Objects.requireNonNull(activity);
        if (download != null) {
            // savedDownloads must already exist, and DownloadSetupTask creates it just before the
            // loop.
            activity.savedDownloads.add(
                    new DownloadActivity.SavedDownload(
                            download.getId(),
                            download.y0(),
                            download.getUrl()
                    )
            );
        }
    }
}
