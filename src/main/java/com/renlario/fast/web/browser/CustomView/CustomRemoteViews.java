/*
 * Builds the custom download notification layout for one download id, plus the NotificationCompat
 * builder that shows it. The constructor wires the play button to a broadcast to
 * NotificationReceiver carrying the id, and the whole layout to launching MainBrowser with action
 * "download". It then reads the file name for the id from the "downloading" table of the history
 * database. observeDownload passes this view to a DownloadingNotifier and asks the default Fetch
 * instance for the download with that notifier as callback.
 */
package com.renlario.fast.web.browser.CustomView;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.RemoteViews;

import app.browser.popup.DownloadingNotifier;
import app.history.HistoryDbHelper;

import com.tonyodev.fetch2.Fetch;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.renlario.fast.web.browser.NotificationReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class CustomRemoteViews extends RemoteViews {


    public NotificationManagerCompat notificationManager;
    public NotificationCompat.Builder builder;
    public int downloadId;
    public Context context;
    /**
     * Replaced by the stored file_name when the database has a row for downloadId; otherwise this
     * default remains.
     */
    public String fileName = "No mane";

    public CustomRemoteViews(Context context, int downloadId) {
        super(context.getPackageName(), R.layout.custom_d_notification);
        this.context = context;
        this.downloadId = downloadId;
        setImageViewResource(R.id.playN, R.drawable.download_pause_button);

        final Intent playIntent = new Intent(context, NotificationReceiver.class);
        playIntent.putExtra("id", this.downloadId);

        final Intent backIntent = new Intent(context, MainBrowser.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.setAction("download");

        // Using downloadId as the request code keeps PendingIntents for different downloads apart,
        // because Intent matching ignores extras. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing one with the same code.
        PendingIntent pPlayIntent = PendingIntent.getBroadcast(context, downloadId, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pBackIntent = PendingIntent.getActivity(context, downloadId, backIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        setOnClickPendingIntent(R.id.playN, pPlayIntent);
        setOnClickPendingIntent(R.id.remoteParent, pBackIntent);

        notificationManager = NotificationManagerCompat.from(context);
        // "1" is the notification channel id; this RemoteViews instance becomes the builder's
        // content.
        builder = new NotificationCompat.Builder(context, "1");
        builder.setCustomContentView(this);
        builder.setContent(this);


        final SQLiteOpenHelper mHistoryModel = new HistoryDbHelper(context);
        final SQLiteDatabase db = mHistoryModel.getWritableDatabase();
        String yourFilepath = null;
        // An id of -1 skips the lookup and keeps the default name.
        if (downloadId != -1) {
            final Cursor data = db.query("downloading", new String[]{"file_name"}, "id=?", new String[]{String.valueOf(downloadId)}, null, null, null);
            if (data != null) {
                // Only the first matching row is read, and the cursor is closed whether or not a
                // row was found.
                if (data.moveToFirst()) {
                    yourFilepath = data.getString(0);
                }
                data.close();
            }
        }

        if (yourFilepath != null) {
            fileName = yourFilepath;
        }

        mHistoryModel.close();

    }

    public void cancelNotification() {
        // setOngoing only changes the builder for later builds; removing the shown notification
        // depends on it having been posted under downloadId.
        builder.setOngoing(false);
        notificationManager.cancel(downloadId);
    }

    public void observeDownload(String baseIntent) {
        DownloadingNotifier downloadingNotifier = new DownloadingNotifier(this, baseIntent);
        Fetch.Impl.getDefaultInstance().getDownload(downloadId, downloadingNotifier);

    }
}
