/*
 * Shows a download's stopped or failed state in its notification, as a Func2 callback that skips a
 * null Download. The status text comes from DownloadActivity.getErrorMessage for the Error given
 * to the constructor. When it differs from the plain pause text it is coloured red. The button
 * becomes a refresh icon, the bar keeps getProgress and the shared builder is posted under
 * remoteViews.downloadId.
 */
package app.browser.popup;

import android.view.View;

import androidx.core.app.NotificationCompat;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import com.tonyodev.fetch2core.Func2;
import com.tonyodev.fetch2.Error;

public final class ResumedNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;
    public final Error state;

    public ResumedNotifier(CustomRemoteViews remoteViews, Error state) {
        this.remoteViews = remoteViews;
        this.state = state;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            String size = BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal());
            // The message depends only on the stored Error and context, not on the Download passed
            // in.
            String statusText = DownloadActivity.getErrorMessage(remoteViews.context, state);
            // Anything other than a plain pause is shown in red
            if (!statusText.equals(remoteViews.context.getString(R.string.download_pause))) {
                remoteViews.setTextColor(R.id.networkSpeed,
                        remoteViews.context.getResources().getColor(R.color.red));
            }
            remoteViews.setTextViewText(R.id.totalSiseN, size);
            remoteViews.setTextViewText(R.id.networkSpeed, statusText);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // A refresh icon replaces the pause/start button to mark a retry action.
            remoteViews.setImageViewResource(R.id.playN, R.drawable.ic_refresh_24dp);
            // No indeterminate case here: getProgress is used as it is, out of 100.
            remoteViews.setProgressBar(R.id.progressBarN, 100, download.getProgress(), false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.setOngoing(false);
            NotificationCompat.Builder builder = remoteViews.builder;
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            remoteViews.notificationManager.notify(remoteViews.downloadId, builder.build());
        }
    }
}
