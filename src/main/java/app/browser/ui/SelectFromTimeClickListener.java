/*
 * Passes the index of the first visible history row to a HistorySelectionRunnable on a new
 * single-thread executor, together with a main-thread Handler for posting results back.
 */
package app.browser.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renlario.fast.web.browser.HistoryActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts a background selection pass from the first visible history row.
 */
public class SelectFromTimeClickListener implements View.OnClickListener {
    public final HistoryActivity activity;

    public SelectFromTimeClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no row is shown,
        // and that value is passed on unchecked.
        int index = ((LinearLayoutManager)activity.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // The position is passed in a one-element array, a holder whose value can be changed.
        int[] index2 = {index};
        // A new executor is made for each click, so rapid clicks can run several selection passes
        // at the same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A main-looper handler gives the background work a way to post back to the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable btask = new HistorySelectionRunnable(this, index2, handler);
        executor.execute(btask);
        // Shutdown only refuses new tasks; the one already queued still runs.
        executor.shutdown();
    }
}
