/*
 * Redraws a download's notification while it is running, as a Func2 callback that receives the
 * Download and skips a null one. It writes sizes, the speed text given to the constructor and the
 * bar into the shared CustomRemoteViews, then posts remoteViews.builder under
 * remoteViews.downloadId, which replaces any earlier notification with that id.
 */
package app.browser.popup;

import android.view.View;

import androidx.core.app.NotificationCompat;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import com.tonyodev.fetch2core.Func2;

public final class DownloadingNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;
    public final String speed;

    public DownloadingNotifier(CustomRemoteViews remoteViews, String speed) {
        this.remoteViews = remoteViews;
        this.speed = speed;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            remoteViews.setTextViewText(R.id.totalSiseN,
                    BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal()));
            // The speed string is fixed when this notifier is built, so a new instance is needed
            // to show a new speed.
            remoteViews.setTextViewText(R.id.networkSpeed, speed);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_pause_button);
            // The bar's maximum is 100, so getProgress is shown as a percentage, except when getDownloaded()
            // is zero or less.
            int progress = download.getProgress();
            // Unknown size: show an indeterminate bar
            if (download.getDownloaded() <= 0L) {
                // With 0 bytes downloaded the bar spins and ignores getProgress, whatever its
                // value.
                remoteViews.setProgressBar(R.id.progressBarN, 100, 0, true);
            } else {
                // For example, 42 from getProgress fills 42 of the bar's 100 steps.
                remoteViews.setProgressBar(R.id.progressBarN, 100, progress, false);
            }
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.setOngoing(false);
            NotificationCompat.Builder builder = remoteViews.builder;
            // The system download-done icon is used even while downloading.
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            remoteViews.notificationManager.notify(remoteViews.downloadId, builder.build());
        }
    }
}
