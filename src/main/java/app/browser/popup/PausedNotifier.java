/*
 * Shows a download as paused in its notification, as a Func2 callback that skips a null Download.
 * It writes the size pair and a pause label, swaps the button to the start image and keeps the bar
 * at getProgress, then builds the shared builder and posts it under remoteViews.downloadId,
 * replacing the earlier notification.
 */
package app.browser.popup;

import android.view.View;

import androidx.core.app.NotificationCompat;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import com.tonyodev.fetch2core.Func2;

public final class PausedNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;

    public PausedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            remoteViews.setTextViewText(R.id.totalSiseN,
                    BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_pause));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // The start image marks that the button now resumes rather than pauses.
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_start_button);
            // There is no indeterminate case here; getDownloaded() at or below zero still shows getProgress as
            // it is.
            remoteViews.setProgressBar(R.id.progressBarN, 100, download.getProgress(), false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.setOngoing(false);
            NotificationCompat.Builder builder = remoteViews.builder;
            // The small icon is the system download-done one, the same as in the running and error
            // states.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            remoteViews.notificationManager.notify(remoteViews.downloadId, builder.build());
        }
    }
}
