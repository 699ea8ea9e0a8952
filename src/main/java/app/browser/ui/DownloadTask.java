/*
 * Runnable that enqueues a high-priority download of url to fileUri with Fetch and records it in
 * the downloading table. After enqueueing, it removes any row already marked downloading under the
 * request id. It inserts a new row if fileName is not blank, refreshes browser.downloadEntries,
 * closes the database and shows a toast. Toast.makeText needs a thread with a Looper, so run is
 * expected on one.
 */
package app.browser.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import app.history.HistoryDao;

public final class DownloadTask implements Runnable {
    public final MainBrowser browser;
    public final String url;
    public final Uri fileUri;
    public final String fileName;

    public DownloadTask(MainBrowser browser, String url, Uri fileUri, String fileName) {
        this.browser = browser;
        this.url = url;
        this.fileUri = fileUri;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        // The shared Fetch instance is stored on the browser so other code can use the same
        // downloader.
        browser.downloader = Fetch.Impl.getDefaultInstance();
        String fileUriString = fileUri.toString();
        Request request = new Request(url, fileUriString);
        request.setPriority(Priority.HIGH);
        request.addHeader("Cookie", "cookie");
        browser.downloader.enqueue(request, EnqueueSuccessCallback.INSTANCE, ErrorTraceCallback.INSTANCE);
        // The id is read from the request after it is handed to fetch.enqueue.
        int id = request.getId();
        Context applicationContext = browser.getApplicationContext();
        HistoryDao dao = new HistoryDao(applicationContext);
        dao.open(true);
        // A leftover row with the same id is removed so the insert below does not add a second
        // one.
        if (dao.isDownloading(id)) {
            dao.deleteDownload(id);
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A blank fileName skips the insert, but the stale-row removal and the list refresh still
        // happen.
        if (!fileName.trim().isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("d_URL", url);
            values.put("id", Integer.valueOf(id));
            values.put("file_name", fileName);
            // The time the task was added is stored in the mime_type column
            values.put("mime_type", Long.valueOf(currentTimeMillis));
            dao.db.insert("downloading", null, values);
        }
        browser.prefs.getString("sort", "mime_type desc");
        browser.downloadEntries = dao.getDownloads();
        // Closes the helper opened by open(true).
        dao.helper.close();
        Toast.makeText(browser, browser.getString(R.string.download_task_added), Toast.LENGTH_LONG).show();
    }
}
