package app.browser.popup;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import app.fetch.handler.DownloadConsumer;

/**
 * Shows a paused download: pause label, start button image and the progress reached so far.
 */
public final class PausedNotifier implements DownloadConsumer {
    public final CustomRemoteViews remoteViews;

    public PausedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void accept(Object object) {
        Download download = (Download)object;
        if (download != null) {
            remoteViews.setTextViewText(R.id.totalSiseN,
                    BrowserUtils.formatSize(download.K()) + " / " + BrowserUtils.formatSize(download.m0()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_pause));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_start_button);
            // There is no indeterminate case here; K() at or below zero still shows getProgress as
            // it is.
            remoteViews.setProgressBar(R.id.progressBarN, 100, download.getProgress(), false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.c(2, false);
            n.j.b.i builder = remoteViews.builder;
            // The done icon is set while paused, as in the downloading and resumed notifiers.
            builder.t.icon = android.R.drawable.stat_sys_download_done;
            remoteViews.notificationManager.a(remoteViews.notificationId, builder.a());
        }
    }
}
