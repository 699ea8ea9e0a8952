/*
 * Background job that renames a downloaded file through the Storage Access Framework and reports
 * the outcome through the UI handler. It refuses a name already present in the activity's tree
 * directory. It then renames the document, re-reads the renamed row and posts a list update that
 * swaps the old DownloadItem for a rebuilt one. It always finishes by posting a DownloadUpdateTask
 * with the error flag and message.
 */
package app.download.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import app.browser.model.DownloadItem;
import app.browser.view.BrowserUtils;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.concurrent.ExecutorService;
import timber.Timber;

public final class RenameFileTask implements Runnable {
    public final DownloadActivity.DownloadListActions activityCallback;
    public final String newName;
    public final DownloadItem item;
    public final Handler handler;
    public final ExecutorService executor;


    public RenameFileTask(DownloadActivity.DownloadListActions activityCallback, String newName, DownloadItem item, Handler handler, ExecutorService executor) {
        this.activityCallback = activityCallback;
        this.newName = newName;
        this.item = item;
        this.handler = handler;
        this.executor = executor;
    }

    @Override
    public final void run() {
        // The fields are copied to locals, which the posted lambda captures.
        DownloadActivity.DownloadListActions callback = this.activityCallback;
        String name = this.newName;
        DownloadItem target = this.item;
        Handler uiHandler = this.handler;
        ExecutorService service = this.executor;
        boolean error = false;
        String message = "";
        Uri newUri = null;

        try {
            DocumentFile directory = DocumentFile.fromTreeUri(callback.activity.getApplicationContext(), callback.activity.treeUri);

            // The name clash check looks only at the direct children of the tree directory.
            if (directory.findFile(name) == null) {
                // If renameDocument returns null, the toString call below throws and the catch
                // reports an error.
                newUri = DocumentsContract.renameDocument(callback.activity.getContentResolver(), Uri.parse(target.uri), name);
                Timber.d("Uri after name changes = " + newUri.toString());
                message = "File renamed successfully";
                error = false;
            } else {
                message = "File with the same name already exist";
                error = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.d("Error renaming file");
            message = "Error renaming the file";
            error = true;
        }

        if (!error) {
            {
                Cursor cursor = null;
                try {

                    ContentResolver resolver = callback.activity.getContentResolver();
                    Uri fileUri = newUri; // a provider may give the renamed document a new id
                    // The query has no selection, so its first row is the renamed document.
                    // Columns 0 to 3 become the id, timestamp, name and formatted size.
                    cursor = resolver.query(fileUri, DownloadActivity.COLUMNS, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        // The old item is swapped for a rebuilt one and the list is re-sorted, on
                        // the UI thread that reads the list, before the outcome posted below. The
                        // path is set to empty and the uri is the one the rename returned.
                        DownloadItem renamed = new DownloadItem(cursor.getString(2),
                                BrowserUtils.formatFileSize(cursor.getLong(3)), cursor.getLong(1),
                                (int) cursor.getLong(0),
                                target.tabId, "", fileUri.toString(), target.mimeType);
                        Timber.d(target.uri + " name = " + cursor.getString(2));
                        uiHandler.post(() -> {
                            callback.activity.downloadedItems.remove(target);
                            callback.activity.downloadedItems.add(renamed);
                            callback.activity.sortDownloadedFiles();
                        });
                    }
                } catch (Exception e) {
                    // A query failure is only logged: the outcome stays a success, the toast still
                    // says the file was renamed and the list keeps the old item.
                    Timber.d("File not found");
                } finally {
                    if (cursor != null) cursor.close();
                }

            }
        }

        uiHandler.post(new DownloadUpdateTask(callback, error, message, service));
    }
}
