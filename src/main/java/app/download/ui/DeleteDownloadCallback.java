/*
 * Removes one entry of the active downloads list once its download lookup comes back. For a found
 * download it asks the activity's Fetch instance to pause it if it is running and then delete it.
 * Next, the stored rows come out of the downloading and ids_table tables and the entry leaves
 * activeDownloads. Last, the list view is refreshed and resized to fit.
 */
package app.download.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.history.HistoryDbHelper;

import com.renlario.fast.web.browser.utils.DownloadActivity;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Func2;

/**
 * Called with a Download or null. It acts on the download if present, then deletes its database
 * rows and removes the row at this position.
 */
public final class DeleteDownloadCallback implements Func2 {
    public final DownloadActivity.DownloadItemMenu menuListener;
    public final int position;

    @Override
    public final void call(Object it) {
        DownloadActivity.DownloadItemMenu menu = this.menuListener;
        int index = this.position;
        Download download = (Download) it;
        if (download != null) {

            // A download still in the DOWNLOADING state gets an extra call before the one that
            // every non-null download gets.
            if (download.getStatus().equals(Status.DOWNLOADING)) {
                menu.activity.fetch.pause(download.getId());
            }


            menu.activity.fetch.delete(download.getId());

        }

        DownloadActivity activity = menu.activity;
        // A new helper is opened for each call and closed only after both deletes are done.
        SQLiteOpenHelper dbHelper = new HistoryDbHelper(activity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // position must still index activeDownloads, or get throws IndexOutOfBoundsException. The
        // id is read here because the entry is removed further down.
        int activeId = menu.activity.activeDownloads.get(index).downloadId;

        // An id of -1 marks an entry without a stored row, so no delete is issued.
        if (activeId != -1) {
            String deleteDownloading = "DELETE FROM downloading WHERE id = \"" + activeId + "\"";
            db.execSQL(deleteDownloading);
        }

        int downloadId = menu.activity.activeDownloads.get(index).downloadId;
        if (downloadId != -1) {
            String sql = "DELETE FROM ids_table WHERE ids = \"" + downloadId + "\"";
            db.execSQL(sql);
        }

        dbHelper.close();
        // Removal shifts every later entry down by one, so a callback built earlier with a larger
        // position now points at the next entry.
        menu.activity.activeDownloads.remove(index);
        // The adapter is set again before notifying so the list rebinds from the shortened data.
        menu.activity.downloadsList.setAdapter(menu.activity.downloadsAdapter);
        menu.activity.downloadsAdapter.notifyDataSetChanged();
        // The list height is recomputed after the adapter refresh, since one row fewer is shown.
        DownloadActivity.fitListViewHeight(menu.activity.downloadsList);
        // Either list being empty updates the empty state, so it can run twice.
        if (menu.activity.activeDownloads.size() == 0) {
            DownloadActivity.updateEmptyState(menu.activity);
        }

        if (menu.activity.downloadedItems.size() == 0) {
            DownloadActivity.updateEmptyState(menu.activity);
        }
    }

    public DeleteDownloadCallback(DownloadActivity.DownloadItemMenu menuListener, int position) {
        this.menuListener = menuListener;
        this.position = position;
    }
}
