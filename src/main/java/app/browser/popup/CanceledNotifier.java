package app.browser.popup;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import app.fetch.handler.DownloadConsumer;

/**
 * Shows a cancelled download with the start button image and the progress reached so far.
 */
public final class CanceledNotifier implements DownloadConsumer {
    public final CustomRemoteViews remoteViews;

    public CanceledNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void accept(Object object) {
        Download download = (Download)object;
        if (download != null) {
            remoteViews.setTextViewText(R.id.totalSiseN,
                    BrowserUtils.formatSize(download.K()) + " / " + BrowserUtils.formatSize(download.m0()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_canceled));
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_start_button);
            // Progress is kept rather than reset, and there is no indeterminate case for K() at or
            // below zero.
            remoteViews.setProgressBar(R.id.progressBarN, 100, download.getProgress(), false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.c(2, false);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // builder.t.icon is not set here, so the icon from the previous update stays.
            remoteViews.notificationManager.a(remoteViews.notificationId, remoteViews.builder.a());
        }
    }
}
