/*
 * Runs through a Handler post to report the result of a background file operation: it hides the
 * activity's loader and shows the message as a toast. Only a success also refreshes the
 * completed-downloads adapter and shuts down the executor. On an error, the executor is left
 * running.
 */
package app.download.ui;

import android.view.View;
import android.widget.Toast;

import com.renlario.fast.web.browser.utils.DownloadActivity;

import java.util.concurrent.ExecutorService;

public class DownloadUpdateTask implements Runnable {
    public final DownloadActivity.DownloadListActions activity;
    public final String message;
    public final ExecutorService executor;
    public final boolean isError;


    public DownloadUpdateTask(DownloadActivity.DownloadListActions activity, boolean isError, String message, ExecutorService executor) {
        this.activity = activity;
        this.isError = isError;
        this.message = message;
        this.executor = executor;
    }

    public void run() {
        activity.activity.loader.setVisibility(View.GONE);
        if (isError) {
            Toast.makeText(activity.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            activity.activity.completedAdapter.notifyDataSetChanged();
            Toast.makeText(activity.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            // After shutdown, queued tasks still finish, but no new tasks are accepted.
            this.executor.shutdown();
        }
    }
}
