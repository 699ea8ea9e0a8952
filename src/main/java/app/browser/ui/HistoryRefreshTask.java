/*
 * Runnable that redraws the history list and puts the activity into selection mode through
 * SelectFromTimeClickListener's activity. It starts an action mode only when none is active,
 * refreshes the selection title and sets inSelectionMode.
 */
package app.browser.ui;

import com.renlario.fast.web.browser.HistoryActivity;

public class HistoryRefreshTask implements Runnable {
    public final SelectFromTimeClickListener holder;

    public HistoryRefreshTask(SelectFromTimeClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.adapter.notifyDataSetChanged();
        // The guard keeps a second action mode from starting while one is already active.
        if (holder.activity.actionMode == null)
            holder.activity.actionMode = holder.activity.startSupportActionMode(holder.activity.actionCallback);
        HistoryActivity.updateSelectionTitle(holder.activity);
        holder.activity.inSelectionMode = true;

    }
}
