/*
 * Applies one selection state to a whole section of HistoryActivity's list, where sections are
 * runs of items split by header items whose title is empty. It updates both the adapter's position
 * map and the activity's list of selected titles. It then posts HistoryRefreshTask through the
 * given handler.
 */
package app.browser.ui;

import android.os.Handler;

import com.renlario.fast.web.browser.HistoryActivity;

import java.util.List;
import java.util.Objects;

import app.browser.model.HistoryItem;
import timber.Timber;

public final class HistorySelectionRunnable implements Runnable {
    public final SelectFromTimeClickListener holder;
    public final int[] positions;
    public final Handler handler;
    @Override
    public final void run() {
        SelectFromTimeClickListener listener = holder;
        int[] selected = positions;
        Handler handler1 = handler;
        List<HistoryItem> items = listener.activity.historyItems;
        boolean flag = false;
        int index;
        // A tap on an ordinary row other than position 0 first walks back to find its section
        // header.
        if (!items.get(selected[0]).title.equals("") && selected[0] != 0) {
            HistoryActivity activity = listener.activity;
            index = selected[0];
            Objects.requireNonNull(activity);
            // walk back to the section header, an item with an empty title
            while (true) {
                // The bound check comes before the title check, so the walk stops at 0 without
                // reading item 0's title.
                if (index <= 0) {
                    index = 0;
                    break;
                }
                if (activity.historyItems.get(index).title.equals("")) {
                    break;
                }
                index--;
            }
            // The new state flips the header's current one, and an unmarked header counts as
            // false. For items [H0, A, B, H3, C], a first tap on C (index 4) walks back to index 3
            // and gives true.
            flag = !listener.activity.adapter.selectedItems.get(index, false);
            if (index != 0) {
                listener.activity.adapter.selectedItems.put(index, flag);
                HistoryActivity headerActivity = listener.activity;
                if (flag) headerActivity.selectedItems.add(headerActivity.historyItems.get(index).title);
                else headerActivity.selectedItems.remove(headerActivity.historyItems.get(index).title);
                // The header is marked, and the scan then starts one past it; in the example that
                // is index 4.
                index = index + 1;
            }
            Timber.d("reducing");
        } else {
            Timber.d("Direct");
            index = selected[0];
            // A tapped row that is already selected keeps flag false, so the tap deselects.
            if (!listener.activity.adapter.selectedItems.get(index, false)) {
                flag = true;
            }
            // A header is marked itself, and the scan starts at the row after it.
            if (items.get(index).title.equals("")) listener.activity.adapter.selectedItems.put(index++, flag);
        }
        // apply the state to every item up to the next section header or the end of the list
        int first = index;
        // The loop stops at the next header or at the end. In the example it marks only C, then
        // index becomes 5.
        while (index < items.size() && !listener.activity.historyItems.get(index).title.equals("")) {
            listener.activity.adapter.selectedItems.put(index, flag);
            HistoryActivity historyActivity = listener.activity;
            List<String> list = historyActivity.selectedItems;
            if (flag) list.add(historyActivity.historyItems.get(index).title);
            else list.remove(historyActivity.historyItems.get(index).title);
            ++index;
        }
        // the tab actions open the first entry selected
        if (flag && index > first) listener.activity.currentItem = items.get(first);
        // The refresh task runs on the handler's looper.
        handler1.post(new HistoryRefreshTask(holder));
    }

    public HistorySelectionRunnable(SelectFromTimeClickListener listener, int[] selected, Handler handler1) {
        this.holder = listener;
        this.positions = selected;
        this.handler = handler1;
    }
}
