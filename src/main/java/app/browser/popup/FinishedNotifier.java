package app.browser.popup;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import app.fetch.handler.DownloadConsumer;

/**
 * Shows a completed download: total size only, finished label, hidden bar and a check icon.
 */
public final class FinishedNotifier implements DownloadConsumer {
    public final CustomRemoteViews remoteViews;

    public FinishedNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void accept(Object object) {
        Download download = (Download)object;
        if (download != null) {
            // Only K() is shown, without the " / " pair used by the other states.
            remoteViews.setTextViewText(R.id.totalSiseN, BrowserUtils.formatSize(download.K()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_finished));
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // The bar is filled to 100 before it is hidden, so it reads full if shown again.
            remoteViews.setProgressBar(R.id.progressBarN, 100, 100, false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.GONE);
            remoteViews.setImageViewResource(R.id.playN, R.drawable.ic_check_black_24dp);
            n.j.b.i builder = remoteViews.builder;
            builder.c(2, false);
            builder.c(8, false);
            // Only the finished state passes true for 16; 2 and 8 are cleared here.
            builder.c(16, true);
            builder.t.icon = R.drawable.ic_check_black_24dp;
            remoteViews.notificationManager.a(remoteViews.notificationId, builder.a());
        }
    }
}
