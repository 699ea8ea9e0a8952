/*
 * Starts selection mode on a long press of a history entry, but only while this adapter has no
 * selected position; otherwise the press is consumed with no effect. It sets the activity's
 * selection-mode flag, toggles this position and repaints the row. It then adds the entry's title
 * to the activity's title set and stores the entry as currentItem.
 */
package app.browser.lists;

import android.view.View;

import app.browser.model.HistoryItem;
import app.browser.ui.HistoryCallbackHolder;

import com.renlario.fast.web.browser.HistoryActivity;

public class HistoryLongClickListener implements View.OnLongClickListener {
    public final HistoryAdapter parent;
    public final HistoryAdapter.BaseViewHolder holder;
    public final int position;

    public HistoryLongClickListener(HistoryAdapter parent, HistoryAdapter.BaseViewHolder holder, int position) {
        this.parent = parent;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        if (parent.getSelectedCount() == 0) {
            HistoryAdapter.OnHistoryListener l = parent.listener;
            HistoryAdapter.ItemViewHolder itemHolder = (HistoryAdapter.ItemViewHolder) holder;
            HistoryItem item = parent.items.get(position);
            HistoryCallbackHolder callback = (HistoryCallbackHolder) l;
            // Enter selection mode with this entry selected
            HistoryActivity activity = callback.activity;
            activity.inSelectionMode = true;
            HistoryActivity.toggleSelection(activity, position);
            callback.activity.adapter.updateItemView(itemHolder, position);
            callback.activity.selectedItems.add(callback.activity.historyItems.get(position).title);
            callback.activity.currentItem = callback.activity.historyItems.get(position);
        }
        // Returning true in every case consumes the press, so the row's click listener does not
        // fire as well.
        return true;
    }
}
