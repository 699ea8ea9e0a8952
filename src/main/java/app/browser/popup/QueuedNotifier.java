package app.browser.popup;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import app.fetch.handler.DownloadConsumer;

/**
 * Shows a waiting download: sizes, a waiting label and the pause button image.
 */
public final class QueuedNotifier implements DownloadConsumer {
    public final CustomRemoteViews remoteViews;

    public QueuedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void accept(Object object) {
        Download download = (Download)object;
        if (download != null) {
            String size = BrowserUtils.formatSize(download.K()) + " / " + BrowserUtils.formatSize(download.m0());
            int progress = download.getProgress();
            // Unknown size: show an indeterminate bar
            if (download.K() <= 0L) {
                remoteViews.setProgressBar(R.id.progressBarN, 100, 0, true);
            } else {
                remoteViews.setProgressBar(R.id.progressBarN, 100, progress, false);
            }
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_waiting));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // Of the state notifiers, only this one sets the file name text.
            remoteViews.setTextViewText(R.id.fileNameN, remoteViews.fileName);
            remoteViews.setTextViewText(R.id.totalSiseN, size);
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_pause_button);
            remoteViews.builder.n = String.valueOf(remoteViews.notificationId);
            n.j.b.i builder = remoteViews.builder;
            builder.t.icon = android.R.drawable.stat_sys_download;
            // Queued is the only state that passes true to c(2, ...); the other notifiers pass
            // false.
            builder.h = 1;
            builder.c(2, true);
            builder.c(8, true);
            remoteViews.notificationManager.a(remoteViews.notificationId, remoteViews.builder.a());
        }
    }
}
