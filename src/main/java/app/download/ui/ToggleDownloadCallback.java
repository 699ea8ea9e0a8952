/*
 * Receives a download lookup result and changes the download's state through the Fetch instance. A
 * paused download resumes, a downloading or queued one pauses, and a failed one is retried. The id
 * acted on comes from the view holder, not from the Download passed in, so both must refer to the
 * same download.
 */
package app.download.ui;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

import app.browser.model.DownloadViewHolder;
import timber.Timber;

/**
 * Pauses, resumes or retries the download according to its status.
 */
public final class ToggleDownloadCallback implements Func2 {
    public final Fetch fetcher;
    public final DownloadViewHolder holder;

    public ToggleDownloadCallback(Fetch fetcher, DownloadViewHolder holder) {
        this.fetcher = fetcher;
        this.holder = holder;
    }

    @Override
    public final void call(Object o) {
        // The cast throws ClassCastException for any argument that is not a Download; null passes
        // through.
        Download download = (Download) o;
        Status status = null;
        if (download != null) {
            status = download.getStatus();
        }
        // A null download counts as a null status, so no fetcher call is made. Statuses other than
        // the four listed are ignored.
        if (status != null) {
            Timber.d(" info not null");
            if (status.equals(Status.PAUSED)) {
                fetcher.resume(holder.downloadId);
                Timber.d("PAUSED");
            } else if (status.equals(Status.DOWNLOADING)) {
                Timber.d("DOWNLOADING");
                fetcher.pause(holder.downloadId);
            } else if (status.equals(Status.FAILED)) {
                Timber.d("FAILED");
                fetcher.retry(holder.downloadId);
            } else if (status.equals(Status.QUEUED)) {
                // A queued download is paused just like a running one, so a tap holds it back
                // instead of starting it.
                fetcher.pause(holder.downloadId);
                Timber.d("QUEUE");
            }
        }
        // Runs whether or not a status was found.
        Timber.d(holder.mimeType + " and task id is " + holder.downloadId);
    }
}
