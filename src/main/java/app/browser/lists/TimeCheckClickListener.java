/*
 * Handles a tap on a time header's check icon by running a HistorySelectTask on a new
 * single-thread executor. The task receives the listener cast to HistoryCallbackHolder, the
 * header's bound position and a Handler bound to the main looper. Calling shutdown right after
 * execute lets the queued task finish and then ends the thread.
 */
package app.browser.lists;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.browser.model.HistoryItem;
import app.browser.ui.HistoryCallbackHolder;
import app.browser.ui.HistorySelectTask;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeCheckClickListener implements View.OnClickListener {
    public final HistoryAdapter parent;
    public final HistoryAdapter.TimeViewHolder holder;
    public final int position;

    public TimeCheckClickListener(HistoryAdapter parent, HistoryAdapter.TimeViewHolder holder, int position) {
        this.parent = parent;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        HistoryAdapter.OnHistoryListener listener = parent.listener;
        HistoryItem item = parent.items.get(position);
        HistoryCallbackHolder callback = (HistoryCallbackHolder) listener;
        // Throws NullPointerException when the adapter has no listener, before any thread is
        // started.
        Objects.requireNonNull(callback);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new HistorySelectTask(callback, position, handler));
        executor.shutdown();
    }
}
