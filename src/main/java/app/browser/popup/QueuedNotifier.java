/*
 * Sets up a download's notification as queued, as a Func2 callback that skips a null Download.
 * Besides sizes, bar and a waiting label, it is the only notifier here that writes the file name,
 * sets a group, raises priority, marks the notification ongoing and sets alert-once, all on the
 * shared remoteViews.builder that the other notifiers later change. It then posts under
 * remoteViews.downloadId.
 */
package app.browser.popup;

import android.view.View;

import androidx.core.app.NotificationCompat;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import com.tonyodev.fetch2core.Func2;

public final class QueuedNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;

    public QueuedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            // The size text is built before the bar is set and written into the view further down.
            String size = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            int progress = download.getProgress();
            // Unknown size: show an indeterminate bar
            if (download.getDownloaded() <= 0L) {
                remoteViews.setProgressBar(R.id.progressBarN, 100, 0, true);
            } else {
                remoteViews.setProgressBar(R.id.progressBarN, 100, progress, false);
            }
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_waiting));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // The file name is written only by this notifier, so the later notifiers rely on it
            // staying in the view.
            remoteViews.setTextViewText(R.id.fileNameN, remoteViews.fileName);
            remoteViews.setTextViewText(R.id.totalSiseN, size);
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_pause_button);
            // The group key is the download id as text, for example id 7 gives "7", so each
            // download gets its own group.
            remoteViews.builder.setGroup(String.valueOf(remoteViews.downloadId));
            NotificationCompat.Builder builder = remoteViews.builder;
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            // Queued is the only state that passes true to setOngoing; the other notifiers pass
            // false.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setOngoing(true);
            // Alert-once keeps later updates on this builder from sounding again until
            // FinishedNotifier sets it back to false.
            builder.setOnlyAlertOnce(true);
            remoteViews.notificationManager.notify(remoteViews.downloadId, remoteViews.builder.build());
        }
    }
}
