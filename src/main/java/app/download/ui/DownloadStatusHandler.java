package app.download.ui;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import app.browser.model.DownloadViewHolder;

/**
 * Download status handler.
 */
public final class DownloadStatusHandler implements b.a.b.j {
    public final b.a.a.e fetcher;
    public final DownloadViewHolder holder;

    public DownloadStatusHandler(b.a.a.e fetcher, DownloadViewHolder holder) {
        this.fetcher = fetcher;
        this.holder = holder;
    }

    @Override
    public final void a(Object o) {
        b.a.a.e fetcher = this.fetcher;
        DownloadViewHolder holder = this.holder;
        Download download = (Download) o;
        String[] columns = DownloadActivity.COLUMNS;
        Status status = null;
        if (download != null) {
            status = download.getStatus();
        }
        // A null download counts as a null status, so no fetcher call is made. Statuses other than
        // the four listed are ignored.
        if (status != null) {
            u.a.a.a(" info not null");
            if (status.equals(Status.PAUSED)) {
                fetcher.M(holder.downloadId);
                u.a.a.a("PAUSED");
            } else if (status.equals(Status.DOWNLOADING)) {
                u.a.a.a("DOWNLOADING");
                fetcher.J(holder.downloadId);
            } else if (status.equals(Status.FAILED)) {
                u.a.a.a("FAILED");
                fetcher.O(holder.downloadId);
            } else if (status.equals(Status.QUEUED)) {
                fetcher.J(holder.downloadId);
                u.a.a.a("QUEUE");
            }
        }
        // Runs whether or not a status was found.
        u.a.a.a(holder.mimeType + " and task id is " + holder.downloadId);
    }
}
