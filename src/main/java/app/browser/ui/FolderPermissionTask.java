/*
 * Prepares a download into a folder the user granted through the storage access framework. The
 * last persisted URI permission gives the target tree; the named file is found or created there
 * and a DownloadTask with its URI is posted to the handler. With no persisted grant, the task
 * opens the folder picker, keeps the URL and name on the browser, shows a toast and shuts the
 * executor down. A failed create also shuts the executor down. On the create path
 * browser.fileTypeClassifier must already be set, as it is read without a null check.
 */
package app.browser.ui;

import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;
import java.util.concurrent.ExecutorService;

import timber.Timber;

public final class FolderPermissionTask implements Runnable {
    public final MainBrowser browser;
    public final String fileName;
    public final ExecutorService executor;
    public final String url;
    public final Handler handler;

    public FolderPermissionTask(MainBrowser browser, String fileName, ExecutorService executor, String url, Handler handler) {
        this.browser = browser;
        this.fileName = fileName;
        this.executor = executor;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public final void run() {
        final MainBrowser browser = this.browser;
        String fileName = this.fileName;
        ExecutorService executor = this.executor;
        String url = this.url;
        final Handler handler = this.handler;

        Uri pathUri = null;

        List<UriPermission> permissionList = browser.getApplicationContext().getContentResolver().getPersistedUriPermissions();
        // With several grants, each pass overwrites pathUri, so the last entry in the returned
        // list wins.
        for (UriPermission permission: permissionList) {
            Timber.d("%s found", permission.getUri().toString());
            pathUri = permission.getUri();
        }

        if (pathUri != null) {
            Uri targetUri = pathUri;
            DocumentFile root = DocumentFile.fromTreeUri(browser, targetUri);
            DocumentFile child = root.findFile(fileName);

            // Reused only if a child with this name exists and passes exists(); otherwise a new one is
            // made.
            if (child == null || !child.exists()) {
                String[] types = browser.fileTypeClassifier.classifyFile(fileName);
                if (types != null) {
                    // For classifier entries [a, b] the type is "b/a" in lower case, so index 1
                    // forms the part before the slash.
                    String mimeType = types[1].toLowerCase() + "/" + types[0].toLowerCase();
                    child = root.createFile(mimeType, fileName);
                } else {
                    // A name the classifier cannot place is created with a wildcard type.
                    child = root.createFile("*/*", fileName);
                }

                // createFile returns null when the provider cannot make the file; the task then
                // stops without posting a download.
                if (child == null) {
                    browser.runOnUiThread(() -> Toast.makeText(browser, browser.getString(R.string.failed_to_create_file), Toast.LENGTH_LONG).show());
                    executor.shutdown();
                    return;
                }

                targetUri = child.getUri();
                Timber.d("created");
            } else {
                targetUri = child.getUri();
                Timber.d("All ready exist");
            }
            // The download starts on the handler's thread, not on the thread running this task.
            handler.post(new DownloadTask(browser, url, targetUri, fileName));
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The picker's result returns to the browser's activity-result handling under this
            // request code.
            browser.startActivityForResult(intent, 43);
            // The URL and file name are kept so the request can go on once a folder is picked.
            browser.pendingFileUrl = url;
            browser.pendingFileName = fileName;
            // The toast goes through runOnUiThread because this runnable may run on an executor
            // thread.
            browser.runOnUiThread(() -> Toast.makeText(browser, browser.getString(R.string.permission_required_title), Toast.LENGTH_LONG).show());
            executor.shutdown();
        }

    }
}
