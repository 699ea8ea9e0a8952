/*
 * Queues one download with the fetch2 default instance and records it in the app's local database.
 * The request is enqueued first so its id is known. Any existing "downloading" row with that id is
 * removed, and a new row is inserted when the file name is not blank. The browser's cached
 * download list is then reread from the database and a toast confirms the task.
 */
package app.browser.ui;

import android.content.ContentValues;
import android.widget.Toast;

import app.history.HistoryDao;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;

import java.io.File;

public final class DownloadEnqueueTask implements Runnable {
    public final String url;
    public final File file;
    public final String fileName;
    public final MainBrowser browser;

    public DownloadEnqueueTask(MainBrowser browser, String url, File file, String fileName) {
        this.browser = browser;
        this.url = url;
        this.file = file;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        MainBrowser browser = this.browser;
        String url = this.url;
        File file = this.file;
        // Replaces browser.downloader with the default instance on every run, so other code using
        // that field reaches this same instance.
        browser.downloader = Fetch.Impl.getDefaultInstance();
        String absolutePath = file.getAbsolutePath();
        Request request = new Request(url, absolutePath);
        request.addHeader("Cookie", "cookie");
        browser.downloader.enqueue(request, EnqueueSuccessCallback.INSTANCE, ErrorTraceCallback.INSTANCE);
        // The id is read after enqueue and serves as the row key; deleting a row with the same id
        // first keeps it from appearing twice.
        int id = request.getId();
        String fileName = this.fileName;
        HistoryDao bookmarkStorage = new HistoryDao(browser.getApplicationContext());
        bookmarkStorage.open(true);
        if (bookmarkStorage.isDownloading(id)) bookmarkStorage.deleteDownload(id);
        long currentTimeMillis = System.currentTimeMillis();
        // A blank or whitespace-only name still enqueues the download but leaves no row for it.
        if (!fileName.trim().isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("d_URL", url);
            values.put("id", Integer.valueOf(id));
            values.put("file_name", fileName);
            // The column named mime_type receives the current time in milliseconds, so a later
            // entry carries a larger value.
            values.put("mime_type", Long.valueOf(currentTimeMillis));
            bookmarkStorage.db.insert("downloading", null, values);
        }
        browser.prefs.getString("sort", "mime_type desc");
        browser.downloadEntries = bookmarkStorage.getDownloads();
        // Closed only after getDownloads, since that read needs the connection opened above.
        bookmarkStorage.helper.close();
        Toast.makeText(browser, browser.getString(R.string.download_task_added), Toast.LENGTH_LONG).show();
    }
}
