/*
 * Fetch callback that redraws one download row after a lookup. It writes the downloaded and total
 * sizes, clears the time-left text, puts a status label in the speed view, sets the progress bar
 * and shows the holder's mimeType as the name. Queued and running downloads get the spinner and a
 * pause icon; paused and failed ones get a start icon. For a completed download, its id is
 * recorded in HistoryDao and its download entry deleted there, with the database opened and closed
 * inside the call. A null result only logs.
 */
package app.download.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.browser.model.DownloadViewHolder;
import app.browser.view.BrowserUtils;
import app.history.HistoryDao;
import com.renlario.adblocker.web.browser.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

import java.util.Objects;
import timber.Timber;

/**
 * Downloads row updater.
 */
public final class DownloadRowUpdater implements Func2 {
    /**
     * Refreshes one download row from the Download handed to call(). It writes only through holder
     * and reads its strings from adapter.activity.
     */
    public final DownloadListAdapter adapter;
    public final DownloadViewHolder holder;

    public DownloadRowUpdater(DownloadListAdapter adapter, DownloadViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void call(Object o) {
        Download download = (Download) o;
        Objects.requireNonNull(adapter);
        if (download != null) {
            Timber.d("Result not null");
            Status status = download.getStatus();
            holder.sizeView.setText(BrowserUtils.formatFileSize(download.getDownloaded()) + " / "
                    + BrowserUtils.formatFileSize(download.getTotal()));
            holder.timeLeftView.setText("");
            TextView speedView = holder.speedView;
            Activity activity = adapter.activity;
            // Status text, indexed by the status ordinal
            String statusText;
            // Ordinal 0 gets a fixed English text rather than a string resource, and any ordinal
            // beyond 7 falls to the unknown-error string.
            switch (status.ordinal()) {
                case 0:
                    statusText = "Not Queued";
                    break;
                case 1:
                    statusText = activity.getString(R.string.download_waiting);
                    break;
                case 2:
                    statusText = activity.getString(R.string.download_in_progress);
                    break;
                case 3:
                    statusText = activity.getString(R.string.download_pause);
                    break;
                case 4:
                    statusText = activity.getString(R.string.download_finished);
                    break;
                case 5:
                    statusText = activity.getString(R.string.download_canceled);
                    break;
                case 6:
                    statusText = activity.getString(R.string.download_Failed);
                    break;
                case 7:
                    statusText = activity.getString(R.string.download_removed);
                    break;
                default:
                    statusText = activity.getString(R.string.download_unknown_error);
                    break;
            }
            speedView.setText(statusText);
            holder.progressBar.setProgress(download.getProgress());
            // The name view shows the holder's mimeType field, not a file name taken from the
            // Download.
            holder.nameView.setText(holder.mimeType);
            // The loading spinner shows only while the download is queued or running.
            holder.loadingBar.setVisibility(View.GONE);
            // Hiding the spinner first means every status other than QUEUED and DOWNLOADING leaves
            // it gone, even if an earlier call had made it visible.
            switch(status) {
                case QUEUED:
                case DOWNLOADING:
                    holder.loadingBar.setVisibility(View.VISIBLE);

                    holder.statusIcon.setImageResource(R.drawable.download_pause_button);
                    break;
                case PAUSED:
                    holder.statusIcon.setImageResource(R.drawable.download_start_button);
                    break;
                // COMPLETED leaves statusIcon unchanged and only touches the history database.
                case COMPLETED:
                    HistoryDao dao = new HistoryDao(adapter.activity.getApplicationContext());
                    // The DAO is opened for each completed update and closed through its helper
                    // before the break.
                    dao.open(true);

                    // The hasId check keeps the id from being added a second time when the same
                    // completed download is redrawn.
                    if (!dao.hasId(download.getId())) {
                        dao.addId(download.getId());
                    }

                    dao.deleteDownload(download.getId());

                    dao.helper.close();
                    break;
                case FAILED:
                    holder.statusIcon.setImageResource(R.drawable.download_start_button);
                    break;
                // Any other status leaves the icon as it was.
                default:
            }
        } else {
            Timber.d("Result is null");
        }
    }
}
