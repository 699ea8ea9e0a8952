package app.browser.popup;

import android.view.View;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.CustomRemoteViews;
import com.tonyodev.fetch2.Download;

import app.browser.view.BrowserUtils;
import com.tonyodev.fetch2core.Func2;

/**
 * Shows a cancelled download with the start button image and the progress reached so far.
 */
public final class CanceledNotifier implements Func2 {
    public final CustomRemoteViews remoteViews;

    public CanceledNotifier(CustomRemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    @Override
    public final void call(Object object) {
        Download download = (Download)object;
        if (download != null) {
            remoteViews.setTextViewText(R.id.totalSiseN,
                    BrowserUtils.formatFileSize(download.getDownloaded()) + " / " + BrowserUtils.formatFileSize(download.getTotal()));
            remoteViews.setTextViewText(R.id.networkSpeed,
                    remoteViews.context.getString(R.string.download_canceled));
            remoteViews.setImageViewResource(R.id.playN, R.drawable.download_start_button);
            // Progress is kept rather than reset, and there is no indeterminate case for getDownloaded() at or
            // below zero.
            remoteViews.setProgressBar(R.id.progressBarN, 100, download.getProgress(), false);
            remoteViews.setViewVisibility(R.id.progressBarN, View.VISIBLE);
            remoteViews.builder.setOngoing(false);
            remoteViews.setTextViewText(R.id.timeLeft, "");
            // setSmallIcon is not called here, so the icon from the previous update stays.
            remoteViews.notificationManager.notify(remoteViews.downloadId, remoteViews.builder.build());
        }
    }
}
