/*
 * Handles a tap on a history entry row. When the activity's adapter has any selected position, the
 * tap toggles this entry's selection and its title in the activity's title set. Otherwise it opens
 * the entry's URL in the browser activity and closes the history screen.
 */
package app.browser.lists;

import android.content.Intent;
import android.view.View;

import app.browser.model.HistoryItem;
import app.browser.ui.HistoryCallbackHolder;

import com.renlario.fast.web.browser.HistoryActivity;
import com.renlario.fast.web.browser.MainBrowser;

public class HistoryClickListener implements View.OnClickListener {
    public final HistoryAdapter parent;
    public final HistoryAdapter.BaseViewHolder holder;
    public final int position;

    public HistoryClickListener(HistoryAdapter parent, HistoryAdapter.BaseViewHolder holder, int position) {
        this.parent = parent;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        HistoryAdapter.OnHistoryListener listener = parent.listener;
        // With no listener there is no activity to act on, so the tap is ignored.
        if (listener == null) return;

        HistoryAdapter.ItemViewHolder itemHolder = (HistoryAdapter.ItemViewHolder) holder;
        HistoryItem item = parent.items.get(position);
        HistoryCallbackHolder callback = (HistoryCallbackHolder) listener;
        // Selection is read from the activity's adapter. position must index both parent.items and
        // activity.historyItems.
        if (callback.activity.adapter.getSelectedCount() > 0) {
            // Selection mode: toggle this entry
            HistoryActivity.toggleSelection(callback.activity, position);
            // Repaints this row at once from the toggled flag, without waiting for a rebind.
            callback.activity.adapter.updateItemView(itemHolder, position);
            HistoryActivity activity = callback.activity;
            // selectedItems is keyed by title, so entries that share a title toggle each other's
            // membership.
            if (activity.selectedItems.contains(activity.historyItems.get(position).title)) {
                activity.selectedItems.remove(activity.historyItems.get(position).title);
            } else {
                activity.selectedItems.add(activity.historyItems.get(position).title);
            }
        } else {
            // Normal mode: passes the URL to MainBrowser with action "hist" in the standard
            // EXTRA_TEXT extra, then finishes the history activity.
            Intent intent = new Intent(callback.activity, MainBrowser.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("hist");
            intent.putExtra("android.intent.extra.TEXT", callback.activity.historyItems.get(position).url);
            callback.activity.startActivity(intent);
            callback.activity.finish();
        }
    }
}
