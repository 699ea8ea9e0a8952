/*
 * Puts a download's notification into its finished state, as a Func2 callback that skips a null
 * Download. It shows the downloaded size and a finished label, hides the bar and a check icon
 * replaces the button, then reconfigures the shared builder and posts it under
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

public final class FinishedNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;

    public FinishedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            // Only getDownloaded() is shown, without the " / " pair used by the other states.
            remoteViews.setTextViewText(R.id.totalSiseN, BrowserUtils.formatFileSize(download.getDownloaded()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_finished));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            remoteViews.setProgressBar(R.id.progressBarN, 100, 100, false);
            // The bar is filled to 100 and then hidden, so it is already full if a later update
            // shows it again.
            remoteViews.setViewVisibility(R.id.progressBarN, View.GONE);
            remoteViews.setImageViewResource(R.id.playN, R.drawable.ic_check_black_24dp);
            NotificationCompat.Builder builder = remoteViews.builder;
            builder.setOngoing(false);
            // This undoes the true that QueuedNotifier sets on the same builder, so this update
            // may alert again.
            builder.setOnlyAlertOnce(false);
            // Auto-cancel lets a tap on the finished notification dismiss it.
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_check_black_24dp);
            remoteViews.notificationManager.notify(remoteViews.downloadId, builder.build());
        }
    }
}
