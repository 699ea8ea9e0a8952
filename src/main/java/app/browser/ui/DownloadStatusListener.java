package app.browser.ui;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

import timber.Timber;

public final class DownloadStatusListener implements Func2
{
    public final Fetch callback;
    /**
     * position is passed as the download id to every Fetch call.
     */
    public final int position;

    public DownloadStatusListener(Fetch callback, int position)
    {
        this.callback = callback;
        this.position = position;
    }

    /**
     * Resumes, pauses or retries the download depending on its current status
     *
     * @param data the download object
     */
    @Override
    public final void call(Object data) {
        Fetch callback = this.callback;
        int position = this.position;
        Download download = (Download) data;
        // A null download is ignored.
        if (download != null)
        {
            Status status = download.getStatus();
            Timber.d(" info not null");
            // Acts as a toggle: paused resumes, downloading or queued pauses, failed retries, and
            // any other status does nothing.
            if (status.equals(Status.PAUSED))
            {
                callback.resume(position);

            }
            else if (status.equals(Status.DOWNLOADING))
            {
                callback.pause(position);

            }
            else if (status.equals(Status.FAILED))
            {
                callback.retry(position);

            }
            else if (status.equals(Status.QUEUED))
            {
                callback.pause(position);
            }
        }
    }

}
