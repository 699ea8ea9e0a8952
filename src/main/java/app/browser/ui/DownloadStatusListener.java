/*
 * Toggles one Fetch download according to the status reported for it. A paused download is
 * resumed, a downloading or queued one is paused, and a failed one is retried. The downloadId
 * fixed at construction is used for every call, so each instance serves a single download.
 */
package app.browser.ui;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

import timber.Timber;

public final class DownloadStatusListener implements Func2
{
    public final Fetch fetch;
    /**
     * The id of the download, passed to every Fetch call.
     */
    public final int downloadId;

    public DownloadStatusListener(Fetch fetch, int downloadId)
    {
        this.fetch = fetch;
        this.downloadId = downloadId;
    }

    /**
     * Resumes, pauses or retries the download depending on its current status
     *
     * @param data the download object
     */
    @Override
    public final void call(Object data) {
        Fetch fetch = this.fetch;
        int downloadId = this.downloadId;
        Download download = (Download) data;
        // A null download leads to no call at all.
        if (download != null)
        {
            Status status = download.getStatus();
            Timber.d(" info not null");
            // Any status other than these four falls through with no call.
            if (status.equals(Status.PAUSED))
            {
                fetch.resume(downloadId);

            }
            else if (status.equals(Status.DOWNLOADING))
            {
                fetch.pause(downloadId);

            }
            else if (status.equals(Status.FAILED))
            {
                fetch.retry(downloadId);

            }
            else if (status.equals(Status.QUEUED))
            {
                fetch.pause(downloadId);
            }
        }
    }

}
